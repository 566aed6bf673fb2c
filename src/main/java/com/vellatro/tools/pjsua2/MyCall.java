package com.vellatro.tools.pjsua2;

/**
 * A call of a MyAccount: the push service takes no calls, it only logs that one came.
 */
public class MyCall {
}

/* Stand-in for the Android SDK's framework.aidl entry, which Debian's aidl does not ship. */
package android.os;

parcelable Bundle;

/* Stand-in for the velreren video SDK (no registry serves it): the kinds of player errors. */
package com.velreren.video.player.error;

public enum ErrorType {
    AUTH_ERROR, DATA_ERROR, NATIVE_PLAYER_ERROR, SPECIAL_PLAYER_EVENT, SYSTEM_PLAYER_ERROR, ACCOUNT_ERROR;

    public enum Detail { ACCOUNT_ERROR_LOGIN_EXPIRED }
}

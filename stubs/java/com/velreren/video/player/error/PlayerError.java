/* Stand-in for the velreren video SDK (no registry serves it): an error of the player. */
package com.velreren.video.player.error;

public class PlayerError implements ISdkError {
    private final ErrorType type;
    private final ErrorType.Detail detail;

    public PlayerError(ErrorType type, ErrorType.Detail detail) {
        this.type = type;
        this.detail = detail;
    }

    public ErrorType getType() { return type; }
    public ErrorType.Detail getDetailType() { return detail; }
}

/* Stand-in for the velreren video SDK (no registry serves it): an error the SDK reports. */
package com.velreren.video.player.error;

public interface ISdkError {
    ErrorType getType();
}

/* Stand-in for the velreren video SDK (no registry serves it): the TV API's platform types. */
package com.velreren.tvapi.type;

public enum PlatformType { NORMAL }

/* Stand-in for the velreren video SDK (no registry serves it): the outcome of a video's preparation. */
package com.velreren.video.player.preprocess.model;

public class PreprocessResult {
    private final String code;
    private final Object data, extra;

    public PreprocessResult(String code) { this(code, null, null); }

    public PreprocessResult(String code, Object data, Object extra) {
        this.code = code;
        this.data = data;
        this.extra = extra;
    }

    public String getCode() { return code; }
    public Object getData() { return data; }
    public Object getExtra() { return extra; }
}

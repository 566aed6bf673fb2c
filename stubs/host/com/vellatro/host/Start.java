/*
 * Stand-in for the TV's power switch: starts the TV host (TvHost) in a JVM of its own, whose
 * names resolve through the hosts file stubs/server/hosts (the setting that points the app's
 * servers at this machine), with this terminal's input as the remote control.
 */
package com.vellatro.host;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class Start {

    public static void main(String[] args) throws Exception {
        StringBuilder classpath = new StringBuilder();
        for (URL url : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs()) {
            classpath.append(new File(url.toURI()).getPath()).append(File.pathSeparator);
        }
        Process tv = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Djdk.net.hosts.file=" + new File("stubs/server/hosts").getAbsolutePath(),
                "-classpath", classpath.toString(), TvHost.class.getName()).inheritIO().start();
        System.exit(tv.waitFor());
    }
}

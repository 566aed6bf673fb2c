/* Stand-in for pjsip's pjsua2 Java binding (see Endpoint): a received MESSAGE, its body split into its MIME parts. */
package org.pjsip.pjsua2;

import java.nio.charset.StandardCharsets;

import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.message.Request;

public class OnInstantMessageParam {
    private final SipRxData rdata;
    private final String fromUri;
    private final SipMultipartPartVector parts = new SipMultipartPartVector();

    OnInstantMessageParam(Request request) {
        rdata = new SipRxData(request.toString());
        fromUri = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI().toString();
        ContentTypeHeader type = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
        String body = request.getRawContent() == null ? "" : new String(request.getRawContent(), StandardCharsets.UTF_8);
        if (type != null && "multipart".equalsIgnoreCase(type.getContentType()) && type.getParameter("boundary") != null) {
            String[] sections = body.split("--" + java.util.regex.Pattern.quote(type.getParameter("boundary")));
            for (int i = 1; i < sections.length && !sections[i].startsWith("--"); i++) {
                String section = sections[i].replaceFirst("^\r?\n", "").replaceFirst("\r?\n$", "");
                int end = section.indexOf("\r\n\r\n") >= 0 ? section.indexOf("\r\n\r\n") : section.indexOf("\n\n");
                String head = end < 0 ? "" : section.substring(0, end);
                String mime = "text/plain";
                for (String line : head.split("\r?\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        mime = line.substring(13).trim().split(";")[0].trim();
                    }
                }
                int slash = mime.indexOf('/');
                // Each part's body is trimmed of surrounding whitespace here, whereas pjsip's own
                // multipart parser keeps part bodies as received.
                parts.add(new SipMultipartPart(new SipMediaType(slash < 0 ? mime : mime.substring(0, slash),
                        slash < 0 ? "" : mime.substring(slash + 1)), end < 0 ? section : section.substring(end).trim()));
            }
        }
    }

    public SipRxData getRdata() {
        return rdata;
    }

    public String getFromUri() {
        return fromUri;
    }

    public SipMultipartPartVector getMultipartParts() {
        return parts;
    }
}

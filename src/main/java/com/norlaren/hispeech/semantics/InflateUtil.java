/*
 * Decodes Base64 text, inflates it in 1 KB chunks into a growing buffer until the zlib stream
 * reports its end, and reads the result as UTF-8. This is the format that SemanticServerStub's
 * deflate produces.
 */
package com.norlaren.hispeech.semantics;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * 解码服务器返回的压缩内容：Base64解码，再解压成UTF-8文字
 */
public class InflateUtil {

    public static String decodeAndInflate(String text) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(Base64.getDecoder().decode(text));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            int len = inflater.inflate(buf);
            // Without this check, input that stops before the stream's end would loop forever,
            // because inflate keeps returning 0.
            if (len == 0 && inflater.needsInput()) {
                throw new DataFormatException("truncated input");
            }
            out.write(buf, 0, len);
        }
        inflater.end();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

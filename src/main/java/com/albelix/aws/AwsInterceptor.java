/*
 * OkHttp interceptor that adds AWS Signature Version 4 headers to each outgoing request. intercept
 * fetches credentials per request and hands them with the current time to sign, which adds host,
 * x-amz-date and, for session credentials, x-amz-security-token. sign then builds the canonical
 * request from method, path, query, every header and the body hash, derives the signing key from
 * the secret and the scope, and returns a copy carrying the Authorization header. The private
 * helpers supply the encoding, hashing and UTC formatting this needs.
 */
package com.albelix.aws;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSSessionCredentials;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Signs each request with AWS Signature Version 4 using the credentials of the given provider. Without a provider
 * or credentials the request goes out unsigned.
 */
public class AwsInterceptor implements Interceptor {

    private final AWSCredentialsProvider credentialsProvider;
    private final String serviceName;
    private final String region;

    public AwsInterceptor(AWSCredentialsProvider credentialsProvider, String serviceName, String region) {
        this.credentialsProvider = credentialsProvider;
        this.serviceName = serviceName;
        this.region = region;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Credentials are read anew for each request, so a provider that refreshes them is picked
        // up without rebuilding the client.
        AWSCredentials credentials = credentialsProvider == null ? null : credentialsProvider.getCredentials();
        if (credentials == null) {
            return chain.proceed(request);
        }
        return chain.proceed(sign(request, credentials, new Date()));
    }

    Request sign(Request request, AWSCredentials credentials, Date now) throws IOException {
        String amzDate = format("yyyyMMdd'T'HHmmss'Z'", now);
        // The date stamp is the first eight characters, the yyyyMMdd part, reused in the scope and
        // key derivation so both agree with x-amz-date.
        String day = amzDate.substring(0, 8);
        Buffer body = new Buffer();
        if (request.body() != null) {
            // The body is copied into a buffer to hash it; a request without a body hashes the
            // empty byte array.
            request.body().writeTo(body);
        }
        String payloadHash = hex(sha256(body.readByteArray()));

        // Host and date are added before the headers are collected below, so they are among the
        // signed headers.
        Request.Builder builder = request.newBuilder()
                .header("host", hostHeader(request.url()))
                .header("x-amz-date", amzDate);
        if (credentials instanceof AWSSessionCredentials) {
            builder.header("x-amz-security-token", ((AWSSessionCredentials) credentials).getSessionToken());
        }
        Request withHeaders = builder.build();

        // TreeMap sorts the lower-cased names, giving the order both the canonical headers and the
        // SignedHeaders list need; several values of one header are joined with commas.
        TreeMap<String, String> headers = new TreeMap<>();
        for (String name : withHeaders.headers().names()) {
            headers.put(name.toLowerCase(Locale.US), String.join(",", withHeaders.headers(name)).trim());
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        for (String name : headers.keySet()) {
            canonicalHeaders.append(name).append(':').append(headers.get(name)).append('\n');
        }
        String signedHeaders = String.join(";", headers.keySet());

        // canonicalHeaders already ends each line with a newline, so the added one leaves the
        // blank line before the signed header list.
        String canonicalRequest = request.method() + "\n"
                + canonicalPath(request.url()) + "\n"
                + canonicalQuery(request.url()) + "\n"
                + canonicalHeaders + "\n"
                + signedHeaders + "\n"
                + payloadHash;
        String scope = day + "/" + region + "/" + serviceName + "/aws4_request";
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(sha256(canonicalRequest.getBytes(StandardCharsets.UTF_8)));

        // The signing key chains HMAC-SHA256 over date, region, service and the fixed terminator,
        // each step keyed by the previous result, so the key fits only that day, region and
        // service.
        byte[] key = hmac(("AWS4" + credentials.getAWSSecretKey()).getBytes(StandardCharsets.UTF_8), day);
        key = hmac(key, region);
        key = hmac(key, serviceName);
        key = hmac(key, "aws4_request");
        String signature = hex(hmac(key, stringToSign));

        return withHeaders.newBuilder()
                .header("Authorization", "AWS4-HMAC-SHA256 Credential=" + credentials.getAWSAccessKeyId() + "/" + scope
                        + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature)
                .build();
    }

    private static String hostHeader(HttpUrl url) {
        // Default ports are omitted: https on 443 gives "host", while port 8443 gives "host:8443".
        return url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port();
    }

    private static String canonicalPath(HttpUrl url) {
        StringBuilder path = new StringBuilder();
        // Each segment is encoded on its own so slashes stay separators: segments "a b" and "c"
        // give "/a%20b/c".
        for (String segment : url.pathSegments()) {
            path.append('/').append(encode(segment));
        }
        return path.length() == 0 ? "/" : path.toString();
    }

    private static String canonicalQuery(HttpUrl url) {
        List<String> pairs = new ArrayList<>();
        for (int i = 0; i < url.querySize(); i++) {
            String value = url.queryParameterValue(i);
            // A parameter without a value is signed as "name=", and pairs are sorted after
            // encoding: "?b=2&a=1&c" becomes "a=1&b=2&c=".
            pairs.add(encode(url.queryParameterName(i)) + "=" + encode(value == null ? "" : value));
        }
        Collections.sort(pairs);
        return String.join("&", pairs);
    }

    /** RFC 3986 encoding: everything but unreserved characters. */
    private static String encode(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xff turns each signed byte into its 0-255 value, so "é" (two UTF-8
            // bytes) becomes "%C3%A9" while "~" passes through.
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                out.append(c);
            } else {
                out.append(String.format("%%%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Formatting in UTC matches the Z suffix of x-amz-date, whatever the device time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints a negative byte as its unsigned two-digit value, so -1 becomes "ff".
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}

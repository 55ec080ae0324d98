// Stand-in for the merchant API server: what the app asks about itself and its merchant
// (launch records, hotline, version check and the update file, about page, feedback, images).
package merchantapi;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class AppInfo {
    private static final int FEEDBACK_MAX = 140;

    private final Merchant merchant;
    private final String hotline;
    private final String aboutContent;
    private final String aboutImage;
    private final List<Map<String, String>> launches = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();

    // the latest version of the app
    private String versionNo;
    private int internalVersionNo;
    private int minInternalVersionNo;
    private String updateDescription;
    private final String updateFile;

    AppInfo(Merchant merchant, JsonObject seed) {
        this.merchant = merchant;
        JsonObject m = seed.getAsJsonObject("merchant");
        hotline = m.get("hotline").getAsString();
        aboutContent = m.get("aboutContent").getAsString();
        aboutImage = m.get("aboutImage").getAsString();
        JsonObject v = seed.getAsJsonObject("version");
        versionNo = v.get("versionNo").getAsString();
        internalVersionNo = v.get("internalVersionNo").getAsInt();
        minInternalVersionNo = v.get("minInternalVersionNo").getAsInt();
        updateDescription = v.get("updateDescription").getAsString();
        updateFile = v.get("file").getAsString();
    }

    void register(Map<String, Route> routes) {
        routes.put("v2/vnd/launchRecord", this::launchRecord);
        routes.put("v2/cmn/getHotline", call -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hotline", hotline);
            return data;
        });
        routes.put("v2/vnd/appVersion", this::appVersion);
        routes.put(updateFile,
                call -> new Raw("application/vnd.android.package-archive", updatePackage(versionNo)));
        routes.put("v2/vnd/aboutInfo", call -> {
            merchant.operator(call);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("aboutContent", aboutContent);
            data.put("aboutImage", url(call, aboutImage));
            return data;
        });
        routes.put("v2/vnd/feedback", this::feedback);
        // the operator thumbnail and the about image
        routes.put("images/vendor.png", call -> new Raw("image/png", png(48, 48, 0xd8, 0x3a, 0x3a)));
        routes.put("images/about.png", call -> new Raw("image/png", png(120, 60, 0x2f, 0x80, 0xd0)));
    }

    /** every param but the app key, with the operator when the token is live, and the time */
    private Object launchRecord(Call call) {
        Map<String, String> record = new LinkedHashMap<>(call.params);
        record.remove("appKey");
        String operatorNo = "";
        if (!call.get("token").isEmpty()) {
            try {
                operatorNo = merchant.operator(call).operatorNo;
            } catch (Refused stale) {
                // a stored token that no longer works: the launch still counts
            }
        }
        record.put("operatorNo", operatorNo);
        record.put("time", now());
        synchronized (launches) {
            launches.add(record);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("recordId", String.valueOf(launches.size()));
            return data;
        }
    }

    /** internalVersionNo (the app's versionCode) + platform: the latest version, hinted when newer */
    private Object appVersion(Call call) throws Refused {
        int app;
        try {
            app = Integer.parseInt(call.need("internalVersionNo").trim());
        } catch (NumberFormatException e) {
            throw new Refused("版本号格式不正确");
        }
        String platform = call.get("platform");
        if (!platform.isEmpty() && !"android".equalsIgnoreCase(platform)) {
            throw new Refused("不支持的平台");
        }
        boolean newer = internalVersionNo > app;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionNo", versionNo);
        data.put("internalVersionNo", internalVersionNo);
        data.put("hintUpdateFlag", newer ? 1 : 0);
        data.put("forceUpdateFlag", newer && app < minInternalVersionNo ? 1 : 0);
        data.put("updateDescription", updateDescription);
        // DefaultHttpClient ignores the proxy, so the file comes from the stand-in's own address
        data.put("updateUrl", url(call, updateFile));
        return data;
    }

    /** token + content (1..140 chars) + softVersion, platform, systemVersion, uuid */
    private Object feedback(Call call) throws Refused {
        Operator op = merchant.operator(call);
        String content = call.need("content").trim();
        if (content.isEmpty()) {
            throw new Refused("请输入反馈内容");
        }
        if (content.codePointCount(0, content.length()) > FEEDBACK_MAX) {
            throw new Refused("反馈内容不能超过" + FEEDBACK_MAX + "字");
        }
        Map<String, String> record = new LinkedHashMap<>();
        record.put("operatorNo", op.operatorNo);
        record.put("content", content);
        record.put("softVersion", call.get("softVersion"));
        record.put("platform", call.get("platform"));
        record.put("systemVersion", call.get("systemVersion"));
        record.put("uuid", call.get("uuid"));
        record.put("time", now());
        synchronized (feedbacks) {
            feedbacks.add(record);
        }
        return new Answer(null, "感谢您的反馈，我们会尽快处理");
    }

    void publishVersion(String versionNo, int internalVersionNo, int minInternalVersionNo, String description) {
        this.versionNo = versionNo;
        this.internalVersionNo = internalVersionNo;
        this.minInternalVersionNo = minInternalVersionNo;
        this.updateDescription = description;
    }

    List<Map<String, String>> launchRecords() {
        synchronized (launches) {
            return Collections.unmodifiableList(new ArrayList<>(launches));
        }
    }

    List<Map<String, String>> feedbacks() {
        synchronized (feedbacks) {
            return Collections.unmodifiableList(new ArrayList<>(feedbacks));
        }
    }

    /** a seed path such as "images/vendor.png" as a URL on the stand-in itself */
    static String url(Call call, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return call.selfUrl + "/" + path;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * The update file: text, not an Android package, so no signature check can pass it. About 24 KB,
     * so the download reports progress a few times.
     */
    static byte[] updatePackage(String versionNo) {
        StringBuilder text = new StringBuilder();
        String line = "merchant API stand-in: update file for version " + versionNo
                + "; this is not a signed Android package\n";
        while (text.length() < 24 * 1024) {
            text.append(line);
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** a plain one-colour RGB PNG */
    static byte[] png(int width, int height, int r, int g, int b) {
        try {
            byte[] raw = new byte[height * (1 + width * 3)];
            int i = 0;
            for (int y = 0; y < height; y++) {
                raw[i++] = 0;   // filter: none
                for (int x = 0; x < width; x++) {
                    raw[i++] = (byte) r;
                    raw[i++] = (byte) g;
                    raw[i++] = (byte) b;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.writeByte(8);   // bit depth
            h.writeByte(2);   // colour type: RGB
            h.writeByte(0);
            h.writeByte(0);
            h.writeByte(0);
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}

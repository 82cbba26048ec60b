/* Stand-in for the download server of the H5 UI packages: each package of CloudState.uiPackages is served at its
   url as a zip of its files, as uipackage/manager/get/uipackagecom and ui/latestDeviceUi hand out (uip_url, with
   code_md5 as the package id). publish() adds a package at run time, with its url made from key and md5. */
package standin.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.cloud.CloudState.UiPackage;

public class UiRoutes {

    static void register(CloudServer s) {
        for (UiPackage ui : s.state.uiPackages.values()) {
            serve(s, ui);
        }
    }

    /** A new package (or a new version of one): pathAndContent is path, content, path, content... */
    public static UiPackage publish(CloudServer s, String key, String md5, String... pathAndContent) {
        UiPackage ui = new UiPackage();
        ui.key = key;
        ui.md5 = md5;
        ui.url = "https://static.example/ui/" + key + "-" + md5 + ".zip";
        for (int i = 0; i + 1 < pathAndContent.length; i += 2) {
            ui.files.put(pathAndContent[i], pathAndContent[i + 1]);
        }
        synchronized (s.state) {
            s.state.uiPackages.put(key, ui);
        }
        serve(s, ui);
        return ui;
    }

    private static void serve(CloudServer s, UiPackage ui) {
        URI uri = URI.create(ui.url);
        String host = uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        s.route(host + uri.getPath(), call -> zip(ui.files));
    }

    static byte[] zip(Map<String, String> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}

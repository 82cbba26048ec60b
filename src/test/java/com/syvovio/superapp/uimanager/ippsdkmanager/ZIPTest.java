/*
 * Builds zip archives in a temporary folder and unpacks them with ZIP.UnZipFolder into a target
 * folder beneath it. The zip helper takes alternating entry names and contents, and a null content
 * writes an entry with no bytes, used for the directory entry "css/". The first test checks that
 * entries land at their relative paths, with parent folders created as needed. The second checks
 * that an entry resolving outside the target throws IOException, and that nothing exists where
 * that entry would have gone.
 */
package com.syvovio.superapp.uimanager.ippsdkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unzipping a downloaded UI package into its folder (WebUiManager.unZipFile -> ZIP.UnZipFolder). */
public class ZIPTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... namesAndContents) throws IOException {
        File zip = File.createTempFile("uipkg", ".zip", tmp.getRoot());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Arguments are read in pairs, so the count must be even; an odd count indexes past
            // the end.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                if (namesAndContents[i + 1] != null) {
                    out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void normalPackageUnzipsIntoItsFolder() throws Exception {
        // "js/app.js" has no "js/" entry of its own, so its parent folder must be created during
        // the unzip.
        File zip = zip("css/", null, "index.html", "<html/>", "js/app.js", "var a;");
        // ui/SN1 does not exist yet, and the unzip creates it.
        File target = new File(tmp.getRoot(), "ui/SN1");

        ZIP.UnZipFolder(zip.getPath(), target.getPath());

        assertTrue(new File(target, "css").isDirectory());
        assertEquals("<html/>", read(new File(target, "index.html")));
        assertEquals("var a;", read(new File(target, "js/app.js")));
    }

    @Test
    public void entryLeadingOutsideTheFolderIsRefused() throws Exception {
        File target = new File(tmp.getRoot(), "ui/SN1");
        // a parent path, and one into a sibling whose name starts with the folder's name
        for (String evil : new String[]{"../evil.txt", "js/../../SN1x/evil.js"}) {
            File zip = zip("index.html", "<html/>", evil, "x");
            try {
                ZIP.UnZipFolder(zip.getPath(), target.getPath());
                fail("zip-slip entry was unzipped: " + evil);
            } catch (IOException expected) {
            }
            // getCanonicalFile resolves the "..". For example, target tmp/ui/SN1 plus
            // "../evil.txt" is checked at tmp/ui/evil.txt, where the entry would have landed.
            assertFalse(evil, new File(target, evil).getCanonicalFile().exists());
        }
    }
}

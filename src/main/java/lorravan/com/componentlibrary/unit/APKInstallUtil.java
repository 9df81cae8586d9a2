/*
 * Installs an APK by starting a root shell and piping a pm install -r command into it, which
 * replaces any installed copy of the same package. It then reads the shell's output and prints a
 * failure message unless that output starts with Success. Errors are printed, never thrown, so
 * callers get no result.
 */
package lorravan.com.componentlibrary.unit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class APKInstallUtil {
    public static void silentInstall(String apkAbsolutePath) {
        Process process = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            //请求root
            process = Runtime.getRuntime().exec("su");
            out = process.getOutputStream();
            System.out.println(apkAbsolutePath);
            out.write(("pm install -r " + apkAbsolutePath + "\n").getBytes());
            // exit ends the root shell so its output stream closes and the read loop can finish.
            out.write("exit\n".getBytes());
            out.flush();
            in = process.getInputStream();
            int len = 0;
            int read;
            byte[] bs = new byte[256];
            while (-1 != (read = in.read(bs))) {
                len = len + read;
                // Counts at most 256 bytes of output and undoes the read that would overflow the
                // buffer before checking for Success.
                if (len > 256) {
                    len = len - read;
                    break;
                }
            }
            if (!new String(bs, 0, len).startsWith("Success")) {
                System.out.println("安装失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

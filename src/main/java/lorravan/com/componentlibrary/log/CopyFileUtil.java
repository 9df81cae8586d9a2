/*
 * Copies one file, or a whole folder tree, byte by byte with plain stream loops. copyFolder lists
 * one level of the source, copies each regular file into the target and calls itself for each
 * subfolder, so nested trees are rebuilt from the top down. Both methods catch any Exception and
 * only print a message and stack trace, so callers get no sign of failure.
 */
package lorravan.com.componentlibrary.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CopyFileUtil {
	/*
	 * 复制单个文件 
	 * 
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A missing source makes the method return silently without creating the target.
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					// Prints the running byte total after each chunk; for a 3000-byte file this is
					// usually 1444, 2888, 3000.
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				fs.close();
				inStream.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}

	/*
	 * 复制文件夹
	 * 
	 * @param oldPath String 原文件路径
	 * @param newPath String 复制后路径
	 */
	public static void copyFolder(String oldPath, String newPath) {
		try {
			(new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
			File oldDir = new File(oldPath);
			String[] file = oldDir.list();
			File temp = null;
			// list() gives null when oldPath is not a readable directory, so only the empty target
			// folder is left.
			if (file == null)
				return;
			for (int i = 0; i < file.length; i++) {
				// Avoids a doubled separator when the caller's path already ends in one.
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + file[i]);
				} else {
					temp = new File(oldPath + File.separator + file[i]);
				}

				if (temp.isFile()) {
					FileInputStream input = new FileInputStream(temp);
					FileOutputStream output = new FileOutputStream(newPath
							+ "/" + (temp.getName()).toString());
					byte[] b = new byte[1024 * 5];
					int len;
					while ((len = input.read(b)) != -1) {
						output.write(b, 0, len);
					}
					output.flush();
					output.close();
					input.close();
				}
				if (temp.isDirectory()) {// 如果是子文件夹
					// The nested call creates the matching target subfolder through its own mkdirs
					// before copying into it.
					copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
				}
			}
		} catch (Exception e) {
			System.out.println("复制整个文件夹内容操作出错");
			e.printStackTrace();

		}

	}
}

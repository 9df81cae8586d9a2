/*
 * Extracts zip archives with zip4j into a destination folder and returns the extracted regular
 * files. Every unzip overload ends in the File-based one, which validates the archive, creates the
 * folder, sets the password when the archive is encrypted, rejects any entry whose resolved path
 * leaves the folder, extracts everything and then deletes the archive. unzip2 takes the same steps
 * but reads entry names as GBK and keeps the archive.
 */
package lorravan.com.componentlibrary.unit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * Describe  : 解压工具
 */

public class CompressUtil {
    /**
     * zip解压
     *
     * @param zip     待解压缩的zip文件
     * @param path    要解压的目的文件夹
     * @param passWrd zip密码
     * @return
     * @throws ZipException
     */
    public static File[] unzip(String zip, String path, String passWrd) throws ZipException {
        return unzip(new File(zip), path, passWrd);
    }

    /**
     * Extracts into the folder that holds the archive.
     */
    public static File[] unzip(String zip, String passWrd) throws ZipException {
        File zipFile = new File(zip);
        File parentDir = zipFile.getParentFile();
        return unzip(zipFile, parentDir.getAbsolutePath(), passWrd);
    }

    public static File[] unzip(File zipFile, String destPath, String password) throws ZipException {
        // A missing archive returns null rather than an empty array, so callers must check for
        // both.
        if (!zipFile.exists())
            return null;
        // The charset set next decides how entry names are read: UTF-8 here and GBK in unzip2, so
        // one archive can give different names in each.
        ZipFile zipFile2 = new ZipFile(zipFile);
        // 提供中文支持,在windows压缩的文件存在中文乱码
        zipFile2.setFileNameCharset("utf-8");
        // 判断是否是一个压缩文件
        if (!zipFile2.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            // mkdir creates only the last folder level, so the destination's parent must already
            // exist.
            destDir.mkdir();
        }
        // 设置解压密码
        if (zipFile2.isEncrypted()) {
            // The password is read only for encrypted archives, so null is accepted for plain
            // ones.
            zipFile2.setPassword(password.toCharArray());
        }
        // 解压所有文件
        List<FileHeader> headerList = zipFile2.getFileHeaders();
        // Runs before extractAll so an entry such as ../x is refused before anything is written.
        checkEntryPaths(headerList, destDir);
        zipFile2.extractAll(destPath);
        List<File> extractedFileList = new ArrayList<File>();
        // 收集解压出的文件
        for (FileHeader header : headerList) {
            if (!header.isDirectory()) {
                // The result is built from the headers, not from disk, and skips folder entries;
                // e.g. entries a/, a/b.txt and c.txt give two files.
                extractedFileList.add(new File(destDir, header.getFileName()));
            }
        }
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);
        // Reached only after extraction succeeded, since any ZipException above leaves the method
        // before the archive is deleted.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        return extractedFiles;
    }

    //静默解压方法,解压后保留压缩包
    public static File[] unzip2(File zipFile, String destPath, String password) throws ZipException {
        if (!zipFile.exists()) {
            return null;
        }
        ZipFile zipFile2 = new ZipFile(zipFile);
        // 提供中文支持,在windows压缩的文件存在中文乱码
        zipFile2.setFileNameCharset("GBK");
        // 判断是否是一个压缩文件
        if (!zipFile2.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        // 设置解压密码
        if (zipFile2.isEncrypted()) {
            zipFile2.setPassword(password.toCharArray());
        }
        // 解压所有文件
        List<FileHeader> headerList = zipFile2.getFileHeaders();
        checkEntryPaths(headerList, destDir);
        zipFile2.extractAll(destPath);
        List<File> extractedFileList = new ArrayList<>();
        // 收集解压出的文件
        for (FileHeader header : headerList) {
            if (!header.isDirectory()) {
                extractedFileList.add(new File(destDir, header.getFileName()));
            }
        }
        File[] extractedFiles = new File[extractedFileList.size()];
        extractedFileList.toArray(extractedFiles);

        return extractedFiles;
    }

    private static void checkEntryPaths(List<FileHeader> headerList, File destDir) throws ZipException {
        try {
            // Canonical paths resolve .. and symbolic links, so the comparison reflects where each
            // entry would actually land.
            String basePath = destDir.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/out2 from passing as inside
            // /data/out.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            for (FileHeader header : headerList) {
                String entryPath = new File(destDir, header.getFileName()).getCanonicalPath();
                // An entry resolving to the folder itself is allowed; with destination /d,
                // ../e.txt resolves to /e.txt and is refused.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                    throw new ZipException("压缩文件条目路径不合法: " + header.getFileName());
                }
            }
        } catch (IOException e) {
            // Canonicalising can fail with an IOException, which is rethrown as ZipException so
            // callers handle one exception type.
            throw new ZipException(e);
        }
    }
}

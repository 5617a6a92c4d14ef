/*
 * Reads and writes whole files by directory and file name. Failures are printed and swallowed, so
 * callers get a null stream or a silently missing file instead of an exception.
 */
package cn.xiaoneng.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {

	public static InputStream readFile(String path, String fileName) {
		Logger.debug("FileUtil # readFile # dirPath: " + path + "; fileName: " + fileName);
		
		InputStream is = null;
		try {
			if (path != null && fileName != null) {
				// The path is joined by plain concatenation, so it must end with a separator:
				// "/a/b/" with "c.txt" opens /a/b/c.txt, but "/a/b" would look for /a/bc.txt. Null
				// means an argument was null or the file is absent, and the caller must close the
				// returned stream.
				File f = new File(path + fileName);
				if (f.exists())
					is = new FileInputStream(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	public static void writeFile(String dirPath, String fileName, String fileData) {
		Logger.debug("FileUtil # writeFile # dirPath: " + dirPath + "; fileName: " + fileName
				+ "; content: " + fileData);
		
		try {
			if (dirPath != null) {
				File dir = new File(dirPath);
				if (!dir.exists())
					dir.mkdirs();

				if (fileName != null && !fileName.isEmpty()) {
					File f = new File(dirPath, fileName); // 表示在指定目录下创建文件
					f.createNewFile(); // 创建文件
					// The missing directory is created first. Opening the stream truncates an
					// existing file, so the data replaces its earlier content, and getBytes uses
					// the platform default charset.
					FileOutputStream fOS = new FileOutputStream(f);
					try {
						fOS.write(fileData.getBytes());
						fOS.flush();
					} finally {
						fOS.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

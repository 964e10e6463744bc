/*
 * Resolves paths under the external storage root and copies an input stream into a file there,
 * creating any missing directories first. The stream is read to its end but not closed here.
 */
package com.torritor.tool.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// 外部存储（SD 卡）上的文件操作，path 为相对 SD 卡根目录的目录
public class FileUtils {
	private final String SDPATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

	public boolean isFileExist(String fileName, String path) {
		return new File(SDPATH + path + File.separator + fileName).exists();
	}

	// 把输入流写入 SD 卡上的文件，失败时返回 null
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File dir = new File(SDPATH + path);
		// The result of mkdirs is not checked. A directory that could not be made shows up as the
		// IOException from opening the file.
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			FileOutputStream output = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4 * 1024];
				for (int n; (n = input.read(buffer)) != -1;) {
					output.write(buffer, 0, n);
				}
			} finally {
				// The output is closed in finally, so it is released even when a read or write
				// fails.
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is deleted, so a failed copy returns null and leaves no file
			// behind.
			file.delete();
			return null;
		}
		return file;
	}
}

package util;

import Execution.Launcher;

import java.io.File;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/*
 * Class name   : FileUtil
 * Description  : File and folder operations used by reports, screenshots, templates and TestNG files
 * */

public class FileUtil {
	Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * Creates the folder with its parents. With clean true an existing folder is emptied first.
	 */
	public boolean createDirectory(String path, boolean clean) {
		try {
			File dir = new File(path);
			if (clean && dir.exists())
				FileUtils.cleanDirectory(dir);
			dir.mkdirs();
			return dir.isDirectory();
		} catch (Exception ex) {
			logger.error(String.format("Error while creating folder %s.\n Error is -: %s", path, ex.getMessage()));
			return false;
		}
	}

	/** Moves one file, replacing the target. */
	public void movefail(String from, String to) {
		try {
			File target = new File(to);
			FileUtils.deleteQuietly(target);
			FileUtils.moveFile(new File(from), target);
		} catch (Exception ex) {
			logger.error(String.format("Error while moving %s to %s.\n Error is -: %s", from, to, ex.getMessage()));
		}
	}

	/** Reads a template of the templatedir folder. */
	public String readTemplate(String name) {
		return readTemplate(Launcher.dicProjectVar.get("templatedir") + name, true);
	}

	/** Reads any file by its path. */
	public String readTemplate(String path, boolean isPath) {
		try {
			return FileUtils.readFileToString(new File(path), "UTF-8");
		} catch (Exception ex) {
			logger.error(String.format("Error while reading %s.\n Error is -: %s", path, ex.getMessage()));
			return "";
		}
	}

	/** Returns the file's bytes as Base64. */
	public String ReadImage(String path, boolean isPath) {
		try {
			return new String(Base64.encodeBase64(FileUtils.readFileToByteArray(new File(path))));
		} catch (Exception ex) {
			logger.error(String.format("Error while reading %s.\n Error is -: %s", path, ex.getMessage()));
			return "";
		}
	}

	public void createFile(String path, String text) {
		try {
			FileUtils.writeStringToFile(new File(path), text, "UTF-8");
		} catch (Exception ex) {
			logger.error(String.format("Error while creating %s.\n Error is -: %s", path, ex.getMessage()));
		}
	}

	public boolean checkfileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Moves the content of one folder into another, except the entry named skipName.
	 */
	public void move(String fromFolder, String toFolder, boolean overwrite, String skipName) {
		File[] entries = new File(fromFolder).listFiles();
		if (entries == null)
			return;
		for (File entry : entries) {
			if (entry.getName().equals(skipName))
				continue;
			try {
				FileUtils.moveToDirectory(entry, new File(toFolder), true);
			} catch (Exception ex) {
				logger.error(String.format("Error while moving %s.\n Error is -: %s", entry, ex.getMessage()));
			}
		}
	}

	/** Deletes a file or a whole folder. */
	public void delete(File file) {
		FileUtils.deleteQuietly(file);
	}
}

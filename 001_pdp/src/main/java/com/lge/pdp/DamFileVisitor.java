package com.lge.pdp;

import com.lge.pdp.rest.RestClient;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.GeneralSecurityException;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps each walked path from under replacePath onto defaultPath, creating each folder and uploading
 * each file through the client. Every callback returns CONTINUE, so the walk never stops early: a
 * failed call is printed and the walk goes on.
 */
public class DamFileVisitor implements FileVisitor<Path> {

	RestClient client;
	String replacePath;
	String defaultPath;
	public DamFileVisitor(RestClient client,String defaultPath,String replacePath) {
		
		this.client = client;
		this.defaultPath = defaultPath;
		this.replacePath = replacePath;
	}

	public FileVisitResult preVisitDirectory(Path dir, java.nio.file.attribute.BasicFileAttributes attrs) throws IOException {
		
		// Backslashes become slashes before replacePath is removed, so replacePath must use
		// forward slashes. For the start directory itself the result is empty and the block below
		// is skipped.
		String dirPath = StringUtils.replace(StringUtils.replace(dir.toString(), "\\", "/"), replacePath, "");
		String dirName = dir.getFileName().toString();
		
		if (!dirPath.equals("")) {

			System.out.println("dirPath :: " + dirPath);
			// Regex anchored with "$" strips only the trailing name, quoted so that brackets, dots
			// and the like in it match as themselves. Example: "/a/b" with dirName "b" gives
			// defaultPath + "/a/".
			String parentPath = defaultPath + StringUtils.replaceFirst(dirPath, Pattern.quote(dirName) + "$", "");
			String folderPath = defaultPath + dirPath;
			System.out.println("target :: " + parentPath);
			System.out.println("target :: " + folderPath);
			System.out.println("폴더 생성 위치 :: " + parentPath + " , :: 생성폴더 이름 :: " + dirName);
			try {
				client.createFolder(parentPath, dirName, dirName);
			} catch (IOException | GeneralSecurityException e) {
				e.printStackTrace();
			}
		}

		return FileVisitResult.CONTINUE;
	}
	
	public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
		
		return FileVisitResult.CONTINUE;
	}

	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
		
		String filePath = StringUtils.replace(StringUtils.replace(file.toString(), "\\", "/"), replacePath, "");
		String fileName = file.getFileName().toString();
		// Every occurrence of fileName is removed, not only the last segment.
		String dirPath = defaultPath + StringUtils.replace(filePath, fileName, "");
		try {
			client.upload(file.toFile(), dirPath, fileName);
		} catch (IOException | GeneralSecurityException e) {
			e.printStackTrace();
		}
		
		return FileVisitResult.CONTINUE;
	}
	
	public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
		exc.printStackTrace();
		return FileVisitResult.CONTINUE;
	}

	

}

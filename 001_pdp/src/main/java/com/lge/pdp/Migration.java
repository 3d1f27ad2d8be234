package com.lge.pdp;

import com.lge.pdp.rest.RestClient;
import com.lge.pdp.rest.RestClientFactory;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class Migration {

	/**
	 * Entry point; args[0] is the settings file. Copies the local folder tree under replacePath
	 * into the DAM folder defaultPath, folder by folder and file by file.
	 */
	public static void main(String[] args) {
		Properties prop = new Properties();
		try {
			try (FileInputStream in = new FileInputStream(args[0])) {
				prop.load(in);
			}
			String replacePath = prop.getProperty("replacePath");
			RestClient client = RestClientFactory.createWithBasic(prop.getProperty("host"), prop.getProperty("id"), prop.getProperty("pw"));
			Files.walkFileTree(Paths.get(replacePath), new DamFileVisitor(client, prop.getProperty("defaultPath"), replacePath));
			client.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

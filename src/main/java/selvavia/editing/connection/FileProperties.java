/*
 * A lazily created singleton whose getConfigProperties loads config.properties from the classpath
 * into a new Properties object on each call. It returns null when the resource is missing or
 * cannot be read.
 */
package selvavia.editing.connection;

import java.util.Properties;

public class FileProperties {
	
	private static FileProperties instance = null;
	
	protected FileProperties(){
		
	}
	
	public static FileProperties getInstance() {
		if (instance == null) {
			instance = new FileProperties();
		}
		return instance;
	}
	
	public Properties getConfigProperties() {
		Properties properties = null;
		try {
			properties = new Properties();
			properties.load(this.getClass().getClassLoader().getResourceAsStream("config.properties"));
			return properties;
		} catch (Exception e) {
			return null;
		}finally {
			properties = null;
		}
	}

}

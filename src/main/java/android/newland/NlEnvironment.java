/*
 * Holds a fixed parameter storage path; the constructor and getParameterDirectory both throw
 * RuntimeException whenever called.
 */
package android.newland;

import java.io.File;

public class NlEnvironment {

	public static final String NL_STORAGE_DIRECTORY = "/Share/EpayParameter";
	
	public NlEnvironment() {
		throw new RuntimeException("Stub!");
	}
	
	/**
	 * 返回参数存储目录
	 * 
	 * */
	public static File getParameterDirectory(){
		throw new RuntimeException("Stub!");
	}
}

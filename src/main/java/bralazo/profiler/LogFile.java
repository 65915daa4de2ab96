/*
 * Wraps a log file with a method call count and a modification time, both taken once when the
 * object is built. Every line except one that is exactly "}" is counted, so a file holding "a",
 * "b" and "}" gives 2. A read error gives 0.
 */
package bralazo.profiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LogFile{

	private File logFile;
	private int methodCallNum; 
	private long update; 

	public LogFile(File logFile) {
		this.logFile = logFile;
		update = logFile.lastModified();
		try{
			BufferedReader br = new BufferedReader(new FileReader(logFile));
			String temp = null;
			int count = 0;
			while((temp = br.readLine()) != null){
				if(!temp.equals("}")){
					count++;
				}
			}
			methodCallNum = count;
			br.close();
		}catch(IOException e){methodCallNum = 0;}
	}

	public String getName(){
		return logFile.getName();
	}


	public int getMethodCallNum(){
		return methodCallNum;
	}
	
	public long getUpdateTime(){
		return update;
	}
	
	public File getFile(){
		return logFile; 
	}
	
	public String toString(){
		return getFile().getName();
	}

}

/*
 * Starts a command in a chosen directory after placing profiler.dll and a profiler.ini, written
 * from the given lines, in that directory. It feeds the command's output to a prompt. When the
 * command ends, it returns LogFile entries for the files in the log directory that the run created
 * or changed. Copying the library uses command.com and so works only on Windows; a copied library
 * is deleted again once the run ends or fails. Every failure is turned into a ProfilerException.
 */
package bralazo.profiler;

import bralazo.library.PromptManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Profiler{

	public static final String COMMAND_TOP = "java -Xrunprofiler -Djava.compiler=NONE -Xdebug";
	
	public static final String JAR_OPTION = "-jar";
	public static final String MAX_HEAP_SIZE_OPTION = "-Xmx";
	public static final String JAR_EXTENSION = "jar";
	public static final String PROFILER_NAME = "profiler.dll";
	/**
	 * The parent of the absolute "." is the working directory, so this is that path with a
	 * trailing backslash, and the default log folder sits inside it.
	 */
	public static final String DEFAULT_CURRENT = (new File(".").getAbsoluteFile().getParentFile().getAbsolutePath()) + "\\";
	public static final String DEFAULT_LOG_DIRECTORY = DEFAULT_CURRENT + "log\\";
	
	/**
	 * @param profiler "profiler.dll"
	 * @throws ProfilerException 
	 */
	public static List profile(File profiler, File logDirectory, String command, List init, File newCurrent, PromptManager prompt) throws ProfilerException{
		
		File prevCurrent = (new File(".").getAbsoluteFile().getParentFile());
        if(!prevCurrent.equals(newCurrent)) {
        	try {
        	    // Runs the change of directory in a child shell; the working directory of this JVM
        	    // stays the same, so the command below is started in newCurrent itself.
        	    Runtime.getRuntime().exec("command.com /c cd "+newCurrent.getAbsolutePath());
        	}
        	catch(IOException e) {
        	    throw new ProfilerException("Can not move current directory.");
        	}
  		}

		File newProfiler = null;
		// The library is copied only when it lives somewhere else; otherwise newProfiler stays
		// null, which marks that nothing needs removing later.
		if((profiler.getParentFile().equals(newCurrent)) == false){
			String os =  System.getProperty("os.name");
			if(!os.startsWith("Windows")){//can use only on Windows
				throw new ProfilerException("Can not use this function on "+os+".");
			}
			try{
				String copyCommand = "command.com /c copy "+profiler.getAbsolutePath()+" "+newCurrent.getAbsolutePath();
				Process process = Runtime.getRuntime().exec(copyCommand);
				// A copy that fails stops the run, which would find no library.
				if(process.waitFor() != 0){
					throw new ProfilerException("Can not copy "+PROFILER_NAME+" to "+newCurrent.getAbsolutePath());
				}
				newProfiler = new File(newCurrent.getAbsolutePath()+"\\"+PROFILER_NAME);
			}catch(IOException e){
				throw new ProfilerException("Can not copy "+PROFILER_NAME+" to "+newCurrent.getAbsolutePath());
			}catch(InterruptedException e){
				throw new ProfilerException("Can not copy "+PROFILER_NAME+" to "+newCurrent.getAbsolutePath());
			}
		}
		
		// Writes one line per init string, replacing any profiler.ini already there.
		File iniFile = new File(newCurrent.getAbsolutePath()+"\\"+"profiler.ini");
		try{
			BufferedWriter bw = new BufferedWriter(new FileWriter(iniFile));
			String lineSeparator = System.getProperty("line.separator");
			Iterator it = init.iterator();
			while(it.hasNext()){
				bw.write((String)it.next()+lineSeparator);
			}
			bw.close();
		}catch(IOException e){
			if((newProfiler != null)&&(newProfiler.exists())){
				newProfiler.delete();
			}
			throw new ProfilerException("Can not make profiler.ini at "+newCurrent.getAbsolutePath());
		}

		//if there are some files 
		File[] prevFiles = logDirectory.listFiles();
		long[] updates = null;
		
		if(prevFiles != null){
			updates = new long[prevFiles.length];
			
			//get each file's update time
			for(int i=0; i<prevFiles.length; i++){
				updates[i] = prevFiles[i].lastModified();
			}
		}
		
		try{
			// Passing null keeps this process's environment; newCurrent becomes the child's
			// working directory.
			Process process = Runtime.getRuntime().exec(command, null, newCurrent);	
			
			//set prompt
			// Without a prompt manager the output is still read, to the console, or a process
			// that writes much would stop on a full pipe.
			if(prompt == null){
				prompt = new ProfilerPrompt(null);
			}
			// The prompt is started as a ProfilerPrompt, so a manager passed in must be one.
			if(prompt != null){
				prompt.setStdOut(process.getInputStream());
				prompt.setStdErr(process.getErrorStream());
				((ProfilerPrompt)prompt).start();
			}
			
			// The exit code is not checked. profiler.ini is removed only when the library was
			// copied, so one written beside the original library is kept.
			process.waitFor();	
			if(newProfiler != null){
				if(newProfiler.exists()){
					newProfiler.delete();
				}
				if(iniFile.exists()){
					iniFile.delete();
				}
			}
		}catch(InterruptedException e){
			if((newProfiler != null)&&(newProfiler.exists())){
				newProfiler.delete();
			}
			throw new ProfilerException("Can not execution \""+command+"\".");
		}catch(IOException e){
			if((newProfiler != null)&&(newProfiler.exists())){
				newProfiler.delete();
			}
			throw new ProfilerException("Can not execution \""+command+"\".");
		}
		
		//set log file(s)
		File[] files = logDirectory.listFiles();
		List newLogFiles = new ArrayList();
		// Null means the directory could not be listed after the run.
		if(files == null){
			throw new ProfilerException("Log file not found.");
		}
		
		// Without an earlier listing, every file found counts as new.
		if(prevFiles == null){
			for(int i=0; i<files.length; i++){
				newLogFiles.add(new LogFile(files[i]));
			}
			
			return newLogFiles;
		}

		// A file is reported when its path was not listed before or its modification time has
		// changed. Example: with a.log at time 100 both before and after the run, plus a new
		// b.log, only b.log is returned.
		for(int i=0; i<files.length; i++){
			boolean exist = false;

			for(int j=0; j<prevFiles.length; j++){
				if(files[i].getAbsolutePath().equals(prevFiles[j].getAbsolutePath())){
					exist = true;
					
					if(files[i].lastModified() != updates[j]){
						newLogFiles.add(new LogFile(files[i]));
					}
					
					break;
				}		
			}
			
			if(!exist){
				newLogFiles.add(new LogFile(files[i]));
			}
		}
		
		return newLogFiles;
	}
	
}

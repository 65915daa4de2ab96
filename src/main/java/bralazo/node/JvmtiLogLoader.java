/*
 * Reads a JVMTI text log line by line and turns method entries and exits into nodes of one
 * CallTree per thread, obtained from CallTreeManager. parse splits each line into tokens and
 * classifies it. load then dispatches on that kind. Thread-start lines fill a thread id to name
 * map. Later lines look up the name, and the tree key is the file path joined with that name, so a
 * thread's start line must come before its events or the key ends in "null". translateJniType
 * renders JNI type descriptors as Java-style names.
 */
package bralazo.node;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/** A class to load JVM tool interface(JVMTI) logs.
 *
 */
public class JvmtiLogLoader {
	
	// Tokenizer Flag
	private final static int ENTRY = 0;
	private final static int STATIC_ENTRY = 1;
	private final static int EXIT = 2;
	private final static int EXCEPTION_EXIT = 3;
	private final static int EXCEPTION_CATCH = 4;
	private final static int THROW_EXCEPTION = 5;
	private final static int THREAD_START = 6;
	/**
	 * Returned for blank lines, unparsable lines and lines of a known shape that load does not
	 * use.
	 */
	private final static int UNKNOWN = 7;
	
	/** load JVMTI log
	 *  @param file the log file
	 *  @return array of thread names found in the log
	 */
	public static Object[] load(File file) {
		// Keys are Integer thread ids, so values() later yields thread names in ascending id
		// order.
		Map threadMap = new TreeMap();
		
		String currentException = "";
		
		// The reader is closed on every path.
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String text;
			
			while((text=br.readLine()) != null) {
				List arg = new ArrayList();
				// For numbered-thread lines arg.get(0) is the decimal thread id. For thread-start
				// lines the tokens are "@thread", the id and the name.
				int flag =  parse(text, arg);
				switch(flag) {
					case EXCEPTION_EXIT:
						// parse yields exactly thread id, "}" and "e" for this kind. The node
						// label is "}(" followed by currentException and ")".
						if(arg.size() != 3) {
							break;
						}
						Integer exception_exit_thread = new Integer((String)arg.get(0));
						String exception_exit_name = (String)threadMap.get(exception_exit_thread);
						CallTree exception_exit_ct = CallTreeManager.getInstance().getCallTree(file.toString()+exception_exit_name);
						// An exit for a thread that has no tree yet is dropped; unlike entries,
						// exits never create a tree.
						if(exception_exit_ct != null) {
							exception_exit_ct.makeNode(exception_exit_ct.getCurrentCallNode(), "}("+currentException+")");
						}
						break;
					case EXCEPTION_CATCH:
						break;
					case THROW_EXCEPTION:
						break;
					case ENTRY:
						// With 7 tokens a method-description token is read after the method name.
						// In both forms the next token is taken as the stack trace and the final
						// token is not read.
						if(arg.size() != 7 && arg.size() != 6) {
							break;
						}
						Iterator entry_it = arg.iterator();
						Integer entry_thread = new Integer((String)entry_it.next());
						String entry_objectIdText = (String)entry_it.next();
						// Strips "0x" and the last two characters and parses the rest as hex. For
						// example "0x1a2b3c" gives "1a2b", which is 6699. parse already ran the
						// same check, so this cannot fail here.
						long entry_objectId = Integer.parseInt(entry_objectIdText.substring(2, entry_objectIdText.length()-2), 16);
						String entry_className = translateJniType((String)entry_it.next());
						String entry_methodName = (String)entry_it.next();
						String entry_methodDescription = "";
						if(arg.size() == 7) {
							entry_methodDescription = translateJniType((String)entry_it.next());
						}
						String entry_stackTrace = translateJniType((String)entry_it.next());
						String entry_threadName = (String)threadMap.get(entry_thread);
						// Trees are created lazily on a thread's first entry and reused for later
						// entries and exits.
						CallTree entry_ct = CallTreeManager.getInstance().getCallTree(file.toString()+entry_threadName);
						if(entry_ct == null) {
							entry_ct = CallTreeManager.getInstance().makeCallTree(file.toString()+entry_threadName);
						}
						// The label is stack trace, class, object id in parentheses, method and
						// description, then an opening brace. The matching exit adds a "}" node to
						// the tree's current call node.
						entry_ct.makeNode(entry_ct.getCurrentCallNode(), entry_stackTrace+" "+entry_className+"("+entry_objectId+")."+entry_methodName+"("+entry_methodDescription+"){");
						break;
					case STATIC_ENTRY:
						if(arg.size() != 7 && arg.size() != 6) {
							break;
						}
						Iterator static_it = arg.iterator();
						Integer static_thread = new Integer((String)static_it.next());
						// The second token is the literal "static". A static call has no receiver,
						// so its object id is recorded as 0.
						static_it.next();
						long staticObjectId = 0;
						String static_className = translateJniType((String)static_it.next());
						String static_methodName = (String)static_it.next();
						String static_methodDescription = "";
						if(arg.size() == 7) {
							static_methodDescription = translateJniType((String)static_it.next());
						}
						String static_stackTrace = translateJniType((String)static_it.next());
						String static_threadName = (String)threadMap.get(static_thread);
						CallTree static_ct = CallTreeManager.getInstance().getCallTree(file.toString()+static_threadName);
						if(static_ct == null) {
							static_ct = CallTreeManager.getInstance().makeCallTree(file.toString()+static_threadName);
						}
						static_ct.makeNode(static_ct.getCurrentCallNode(), static_stackTrace+" "+static_className+"("+staticObjectId+")."+static_methodName+"("+static_methodDescription+"){");
						break; 
					case EXIT:
						// parse returns exactly the id and "}" for a normal exit. Any token after
						// "}" other than "e" is consumed but not kept.
						if(arg.size() != 2) {
							break;
						}
						Integer exit_thread = new Integer((String)arg.get(0));
						String exit_threadName = (String)threadMap.get(exit_thread);
						CallTree exit_ct = CallTreeManager.getInstance().getCallTree(file.toString()+exit_threadName);
						if(exit_ct != null) {
							exit_ct.makeNode(exit_ct.getCurrentCallNode(), "}");
						}
						break;
					case THREAD_START:
						if(arg.size() != 3) {
							break;
						}
						// arg.get(1) was already checked to be an int by parse. A repeated id
						// overwrites the earlier name. A name containing spaces splits into extra
						// tokens, and the line is then ignored by the size check.
						Integer thread = new Integer((String)arg.get(1));
						threadMap.put(thread, arg.get(2));
						break;
					case UNKNOWN:
						// unknown line type
						break;
				}
			}
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		// A missing file or a read error is swallowed, and the names gathered so far are returned,
		// which may be none.
		return threadMap.values().toArray();
	}
	
	/**
	 * Spaces, '#', '(', ')' and '=' are all delimiters and are dropped. The kind is decided by the
	 * first one or two tokens. Every token consumed is appended to arg, except the token after "}"
	 * and the tokens after "catch".
	 */
	private static int parse(String text, List arg) {
		StringTokenizer st = new StringTokenizer(text, " #()=");
		
		// An empty or delimiter-only line leaves arg empty.
		if(!st.hasMoreTokens()) return UNKNOWN;
		
		//thread #(ID) = [0x(ObjectID)]
		String nextToken = st.nextToken();
		arg.add(nextToken);
		
		// A thread-start line needs a numeric second token. Otherwise the line is UNKNOWN, with
		// all tokens still collected.
		if(nextToken.equals("@thread")) {
			if(st.hasMoreTokens()) {
				try {
					nextToken = st.nextToken();
					arg.add(nextToken);
					Integer.parseInt(nextToken);
					while(st.hasMoreTokens()) {
						arg.add(st.nextToken());
					}
					return THREAD_START;
				} catch (NumberFormatException e) {
					while(st.hasMoreTokens()) {
						arg.add(st.nextToken());
					}
					return UNKNOWN;
				}
			} else {
				while(st.hasMoreTokens()) {
					arg.add(st.nextToken());
				}
				return UNKNOWN;	
			}
		}
		
		//[Thread ID(decimal)] [[0x(ObjectID)]  ...
		try {
			// Every other recognised line must begin with a decimal thread id.
			Integer.parseInt(nextToken);
		} catch (NumberFormatException e) {
			while(st.hasMoreTokens()) {
				arg.add(st.nextToken());
			}
			return UNKNOWN;
		}
		
		// A line holding only a thread id is UNKNOWN.
		if(!st.hasMoreTokens()) {
			return UNKNOWN;
		}
		nextToken = st.nextToken();
		arg.add(nextToken);
		
		// [thread #(ID)] } ...
		if(nextToken.equals("}")) {
			if(st.hasMoreTokens()) {
				// Only an "e" token right after "}" marks an exit by exception.
				if((nextToken=st.nextToken()).equals("e")) {
					// exit by exception
					arg.add(nextToken);
					return EXCEPTION_EXIT;
				}
			}
			
			// normal exit
			return EXIT;
		}
		
		// throw exception
		if(nextToken.equals("throw")) {
			while(st.hasMoreTokens()) {
				arg.add(st.nextToken());
			}
			return THROW_EXCEPTION;
		}
		
		// exception catch
		if(nextToken.equals("catch")) {
			// The rest of a catch line is left unread, so arg holds just the id and "catch".
			return EXCEPTION_CATCH;
		}
		
		// static
		if(nextToken.equals("static")) {
			while(st.hasMoreTokens()) {
				arg.add(st.nextToken());
			}
			return STATIC_ENTRY;
		}
		
		// entry
		if(nextToken.startsWith("0x")) {
			try {
				// This uses the same hex check load applies later. For example "0x12" leaves an
				// empty string, which throws, so the line becomes UNKNOWN instead of ENTRY.
				Integer.parseInt(nextToken.substring(2, nextToken.length()-2), 16);
			} catch (NumberFormatException e) {
				while(st.hasMoreTokens()) {
					arg.add(st.nextToken());
				}
				return UNKNOWN;
			}
			while(st.hasMoreTokens()) {
				arg.add(st.nextToken());
			}
			return ENTRY;
		}
		
		// others
		while(st.hasMoreTokens()) {
			arg.add(st.nextToken());
		}
		return UNKNOWN;
	}
	
	/**
	 * Decodes a run of JNI descriptors into comma-separated Java names. For example
	 * "[Ljava/lang/String;I" gives "java.lang.String[],int". The leading '[' counts one array
	 * level. 'L' copies up to ';' with slashes turned into dots. 'I' gives "int".
	 */
	private static String translateJniType(String after) {
		StringBuffer ret = new StringBuffer();
		
		int arrays = 0;
		int index = 0;
		
		while(index < after.length()) {
			// Each type counts its own array markers.
			arrays = 0;
			// Each leading '[' adds one "[]" suffix after the base type.
			while(index < after.length() && after.charAt(index) == '[') {	
				arrays++;
				index++;
			}
			
			if(index < after.length()) {
				// A character not matched here appends nothing, but it is still followed by a
				// comma.
				switch(after.charAt(index)) {
				case 'B':
					ret.append("byte");
					break;
					
				case 'C':
					ret.append("char");
					break;
					
				case 'D':
					ret.append("double");
					break;
				
				case 'F':
					ret.append("float");
					break;
				
				case 'I':
					ret.append("int");
					break;
					
				case 'J':
					ret.append("long");
					break;
					
				case 'L':
					int semicoron = after.indexOf(';', index);
					String trans = after.substring(index+1, semicoron);
					ret.append(trans.replace('/', '.'));
					// Index is left on the ';', so the index++ below steps past it.
					index = semicoron;
					break;
				
				case 'S':
					ret.append("short");
					break;
					
				case 'V':
					ret.append("void");
					break;
					
				case 'Z':
					ret.append("boolean");
					break;
				}
				index++;
			}
			
			for(int i=0;i<arrays;i++) {
				ret.append("[]");
			}
			
			ret.append(",");
		}
		
		// Drops the comma appended after the last type.
		return ret.substring(0, ret.length()-1);
	}
}

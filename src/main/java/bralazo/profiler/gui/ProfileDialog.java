/*
 * Provides a modal settings dialog, reached through one shared instance, that assembles a command
 * line for a profiling run and starts it. The target, profiler, VM option and filter tabs feed
 * their input into shared fields: vmArgs, mainFile, args, options and classPathes. After any
 * change, getCommand() rebuilds the read-only preview from those fields. Pressing Profile makes
 * profile() check the profiler path, turn the filter tab into a list of KEY=value init strings,
 * and start a ProfileThread. When that thread ends, profileEnd() loads its log files into the log
 * chooser. The start method and filter rows are edited in MethodEntryDialog, which hands each
 * built Method back through MethodEntryListener.
 */
package bralazo.profiler.gui;

import bralazo.library.CheckTextFieldPanel;
import bralazo.library.LineTextFieldPanel;
import bralazo.library.MyFileFilter;
import bralazo.library.ThreadEndListener;
import bralazo.profiler.ProfileThread;
import bralazo.profiler.Profiler;
import bralazo.profiler.ProfilerPrompt;
import bralazo.sequencer.gui.InformationTabbedPane;
import bralazo.sequencer.gui.MainFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * プロファイルオプション設定のためのダイアログです.
 * 
 */
public class ProfileDialog extends JDialog {
	private static final int SMALL_TEXT_FIELD_SIZE = 40;
	private static final int LARGE_TEXT_FIELD_SIZE = 45;
	/**
	 * Keys for the KEY=value strings that profile() collects into the init list passed to
	 * ProfileThread.
	 */
	private static final String GET_FILTERED_METHOD = "GetFilteredMethod";
	private static final String LOG_FILE_DIRECTORY = "LogfileDirectory";
	private static final String PACKAGE_FILTER = "PackageFilter";
	private static final String CLASS_FILTER = "ClassFilter";
	private static final String METHOD_FILTER = "MethodFilter";
	private static final String START_METHOD = "StartMethod";
	/**
	 * Extensions offered by the classpath "add..." chooser.
	 */
	private static final String[] classPathExtensions = { "jar", "zip" };

	/**
	 * Built when the class is initialized, so the constructor's calls to MainFrame.getInstance()
	 * and InformationTabbedPane.getInstance() run at that moment.
	 */
	private static final ProfileDialog singleton = new ProfileDialog();

	private final JTabbedPane tab = new JTabbedPane();
	/**
	 * Read-only preview of getCommand(), refreshed by every listener that changes a command
	 * element.
	 */
	private final JTextField commandField;

	// コマンド要素
	private final List vmArgs = new LinkedList();
	/**
	 * Path or raw typed text of the main class or jar; empty until one is given, and getCommand()
	 * appends args only when it is non-empty.
	 */
	private String mainFile = "";
	/**
	 * Argument tokens, each already ending in a space.
	 */
	private final List args = new LinkedList();
	/**
	 * Raw text of the vm options field, placed right after Profiler.COMMAND_TOP in the command.
	 */
	private String options = "";
	/**
	 * Normalized classpath entries: directories end in '\\' and drive letters are upper case, so
	 * getCommand() can prefix-match mainFile against them.
	 */
	private final List classPathes = new LinkedList();

	private final JFrame owner;
	/**
	 * Taken from the information pane; profileEnd() fills its model with the log files of a
	 * finished run.
	 */
	private final LogChooser logChooser;

	/**
	 * Field initializers run in textual order, so vmArgs, args and classPathes already exist when
	 * these panels are built, while commandField is still null until the constructor body assigns
	 * it.
	 */
	private final TargetPanel targetPanel = new TargetPanel();
	private final ProfilerPanel profilerPanel = new ProfilerPanel();
	private final VmOptionPanel vmOptionPanel = new VmOptionPanel();
	private final FilterPanel filterPanel = new FilterPanel();

	/**
	 * Lays out the tabs above the command preview and the buttons, wires the buttons, and fills
	 * the preview once, after VmOptionPanel has loaded the classpath.
	 */
	private ProfileDialog() {
		// Modal and owned by the main frame, so a caller of setVisible(true) waits until the
		// dialog is hidden.
		super(MainFrame.getInstance(), "Setting profiler option", true );
		owner = MainFrame.getInstance();
		logChooser = InformationTabbedPane.getInstance().getLogChooser();
		
		tab.setPreferredSize(new Dimension(600, 300));
		// Hiding instead of disposing keeps the single instance and all entered settings for the
		// next time it is shown.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		Container cp = getContentPane();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();
		cp.setLayout(gb);
		
		// タブの追加
		tab.add(targetPanel, "target");
		tab.add(profilerPanel, "profiler");
		tab.add(vmOptionPanel, "vm option");
		tab.add(filterPanel, "filter");
		
		// Execute command部の生成
		JPanel commandPanel = new JPanel();
		commandPanel.setLayout(new GridLayout(1,1));
		commandPanel.setBorder(BorderFactory.createTitledBorder("Execute command"));
		commandField = new JTextField(Profiler.COMMAND_TOP, 40);
		commandField.setEditable(false);
		commandField.setBackground(Color.white);
		commandPanel.add(commandField);
		
		// ボタンの生成
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton profileButton = new JButton("Profile");
		buttonPanel.add(profileButton);
		JButton cancelButton = new JButton("Cancel");
		buttonPanel.add(cancelButton);
		
		// フレーム上のレイアウト
		cons.fill = GridBagConstraints.BOTH;
		cons.gridwidth = 1;
		cons.gridheight = 3;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 1;
		cons.weighty = 1;
		gb.setConstraints(tab, cons);
		cp.add(tab);
		
		cons.gridheight = 1;
		cons.weighty = 0;
		cons.gridy = 3;
		gb.setConstraints(commandPanel, cons);
		cp.add(commandPanel);
		
		cons.gridy = 4;
		gb.setConstraints(buttonPanel, cons);
		cp.add(buttonPanel);
		
		// ボタンにアクションを追加
		profileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				profile();
			}
		});
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setVisible(false);
			}
		});
		
		// The first preview already shows the classpath read from java.class.path, because
		// VmOptionPanel filled classPathes during field initialization.
		commandField.setText(getCommand());
		commandField.repaint();

		pack();
	}

	public static ProfileDialog getInstance() {
		return singleton;
	}

	private void setMainFile(String fileName) {
		mainFile = fileName;
	}

	/**
	 * Shows a field as enabled, with black disabled-text colour on a white background.
	 */
	private void setEnabledMode(JTextField textArea) {
		textArea.setEnabled(true);
		textArea.setDisabledTextColor(Color.BLACK);
		textArea.setBackground(Color.WHITE);
	}

	/**
	 * Shows a field as disabled, with grey text on a light grey background.
	 */
	private void setNonEnabledMode(JTextField textArea) {
		textArea.setEnabled(false);
		textArea.setDisabledTextColor(Color.GRAY);
		textArea.setBackground(Color.LIGHT_GRAY);
	}

	/**
	 * 命令プロンプトへの入力文字列を取得します。
	 */
	public String getCommand() {
		// Built in order: Profiler.COMMAND_TOP, options, each VM argument, "-classpath" with the
		// entries joined by ';', the main target, then args. The result is trimmed at both ends
		// only.
		StringBuffer buffer = new StringBuffer(Profiler.COMMAND_TOP + " ");

		// オプションの追加
		buffer.append(options + " ");

		// VMオプションの追加
		Iterator it = vmArgs.iterator();

		while (it.hasNext()) {
			buffer.append((String) it.next() + " ");
		}

		// classpathの追加
		it = classPathes.iterator();

		// Package-style name of mainFile relative to the classpath entry it starts with. It stays
		// empty when no entry matches.
		String mainPackagePath = "";
		int mainPackagePathLength = 0;

		if (it.hasNext())
			buffer.append("-classpath ");

		while (it.hasNext()) {
			String classPath = (String) it.next();
			// This prefix test works because directory entries carry a trailing '\\'. For example,
			// entry "C:\\work\\bin\\" and mainFile "C:\\work\\bin\\pkg\\Main.class" leave
			// "pkg\\Main.class", which becomes "pkg.Main.class".
			if (mainFile.startsWith(classPath)) {
				String packagePath = mainFile.substring(classPath.length());
				packagePath = packagePath.replace('\\', '.');
				// A length of 0 means nothing was found yet. A shorter remainder means a longer
				// matching entry, so the deepest classpath directory decides the class name.
				if (mainPackagePathLength == 0 || packagePath.length() < mainPackagePathLength) {
					mainPackagePath = packagePath;
					mainPackagePathLength = packagePath.length();
				}
			}
			buffer.append(classPath);
			// Entries are separated by ';', and the last one is followed by a space before the
			// main target.
			if (it.hasNext()) {
				buffer.append(";");
			}
			else {
				buffer.append(" ");
			}
		}

		// With no match, mainPackagePath is "", index is -1 and the extension is "", so mainFile
		// goes in unchanged. In the example above, ".class" is cut off and "pkg.Main" is appended.
		// A jar never ends in "class", so its full path is appended.
		int index = mainPackagePath.lastIndexOf(".");
		String extension = mainPackagePath.substring(index + 1);
		if (extension.equals("class")) {
			buffer.append(mainPackagePath.substring(0, index) + " ");			
		}
		else {
			buffer.append(mainFile + " ");			
		}

		// Arguments are added only once a main target is set. Each token already ends in a space,
		// so one more space follows it here.
		if ((mainFile != null) && !mainFile.equals("")) {

			it = args.iterator();

			while (it.hasNext())
				buffer.append((String) it.next() + " ");
		}

		// Trimming drops the trailing space left by the last appended element, e.g. when no main
		// file is set.
		return buffer.toString().trim();
	}

	/**
	 * Runs from the Profile button. It checks the profiler path, builds the init strings, switches
	 * the information pane to the prompt, starts a ProfileThread and hides the dialog without
	 * waiting for the run.
	 */
	private void profile() {
		// プロファイラのチェック
		File profiler = new File(profilerPanel.getProfiler().trim());
		// The run is abandoned with an error dialog when the profiler path does not exist; no
		// thread is started.
		if (!profiler.exists()) {
			JOptionPane.showMessageDialog(this, "profiler.dll not found.", "Profile Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// カレントディレクトリの指定
		File current = new File(Profiler.DEFAULT_CURRENT);

		// Log directory の取得
		File logDirectory;
		// An empty log directory field falls back to Profiler.DEFAULT_CURRENT, the same directory
		// used as the working directory of the run.
		String temp = profilerPanel.getLogDirectory().trim();
		if (!temp.equals("")) {
			logDirectory = new File(temp);
		}
		else {
			logDirectory = new File(Profiler.DEFAULT_CURRENT);
		}
		
		// 初期化時文字列の作成

        // Logdirectory の指定
        List init = new ArrayList();
        
		// The absolute path is sent, so a relative entry is resolved against this JVM's working
		// directory.
		init.add(LOG_FILE_DIRECTORY + "=" + logDirectory.getAbsolutePath());
		
		// 記録方針設定
		if (filterPanel.recordFilteredMethods()) {
			// The "Record only called by a non filtered method" box becomes GetFilteredMethod=1,
			// and an unticked box becomes =0.
			init.add(GET_FILTERED_METHOD + "=1");
		}
		else {
			init.add(GET_FILTERED_METHOD + "=0");
		}
		
		// 開始メソッドの指定
		Method startMethod = filterPanel.getStartMethod();
		// A start method is sent only when its box is ticked and its table holds one method whose
		// three names are not all empty.
		if ( startMethod != null ) {
		    init.add(START_METHOD + "=" + startMethod.toString());
		}
		
		// Method filter の指定
		List filteredMethods = filterPanel.getFilteredMethods();
		// Each row maps to one key. Method and class "*" give PackageFilter=package, e.g. the
		// default row ("java*","*","*") gives "PackageFilter=java*". Method "*" alone gives
		// ClassFilter=package.class, and anything else gives MethodFilter with the method's
		// toString(). The list is empty when the filter box is unticked.
		Iterator it = filteredMethods.iterator();
		while (it.hasNext()) {
			Method filteredMethod = (Method) it.next();
			if (filteredMethod.getMethodName().equals("*")) {
				if (filteredMethod.getClassName().equals("*")) {
					init.add(PACKAGE_FILTER + "=" + filteredMethod.getPackageName());
				}
				else {
					init.add(CLASS_FILTER + "=" + filteredMethod.getPackageName() + "." + filteredMethod.getClassName());
				}
			}
			else {
				init.add(METHOD_FILTER + "=" + filteredMethod.toString());
			}
		}
		
		// プロンプト出力スレッドのの立ち上げ
		InformationTabbedPane.getInstance().setSelectedIndex(InformationTabbedPane.getInstance().getPromptPriterIndex());		
		// Wraps the information pane's prompt printer so the run's output is shown on the tab
		// selected just above.
		ProfilerPrompt promptManager = new ProfilerPrompt(InformationTabbedPane.getInstance().getPromptPrinter());

		// Log集計スレッドの立ち上げと終了リスナーの登録
		ProfileThread thread = new ProfileThread(profiler, logDirectory, getCommand(), init, current, promptManager);
		// When the thread finishes, its log files go to profileEnd(), which loads them into the
		// log chooser.
		thread.addEndListener(new ThreadEndListener() {
			public void threadEnd(Thread thread) {
				profileEnd(((ProfileThread) thread).getLogfiles());
			}
			
		});
		thread.start();

		// Hiding returns control to whoever opened the modal dialog while the profiling thread
		// keeps running.
		setVisible(false);
	}

	/**
	 * Does nothing when there is no log chooser or the thread returned no list. Otherwise it
	 * replaces the chooser's list, sizes its viewport and brings its tab to the front.
	 */
	private void profileEnd(List logFiles) {
		if (logChooser != null && logFiles != null) {
			LogChooserModel model = (LogChooserModel) logChooser.getModel();

			model.setLogList(logFiles);

			// The viewport height fits one more row than there are files; for example, 3 files at
			// a row height of 16 give 64 pixels.
			Dimension size = new Dimension(logChooser.getWidth(), logChooser.getRowHeight() * (logFiles.size() + 1));
			logChooser.setPreferredScrollableViewportSize(size);

			InformationTabbedPane.getInstance().setSelectedIndex(InformationTabbedPane.getInstance().getLogChooserIndex());
		}
	}

	public LogChooser getLogChooser() {
		return logChooser;
	}

	/**
	 * Each time the dialog is shown it is centred on the main frame.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			setLocationRelativeTo(owner);
		}
		super.setVisible(visible);
	}

	/**
	 * Target tab: the main class or jar path, typed or chosen, and the space-separated program
	 * arguments.
	 */
	private class TargetPanel extends JPanel {
		private final JTextField mainFileField;
		private final JTextField argsField;

		TargetPanel() {
			// メインクラスまたは jar ファイル 絶対パス
			LineTextFieldPanel mainFilePanel = new LineTextFieldPanel("");
			mainFilePanel.setBorder(BorderFactory.createTitledBorder("Main"));
			mainFileField = mainFilePanel.getTextField();

			JButton mainReferenceButton = new JButton("...");
			mainFilePanel.add(mainReferenceButton);

			// main 関数に渡す パラメータ
			LineTextFieldPanel argsPanel = new LineTextFieldPanel("");
			argsPanel.setBorder(BorderFactory.createTitledBorder("args"));
			argsField = argsPanel.getTextField();

			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();
			setLayout(gb);

			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.anchor = GridBagConstraints.NORTH;
			cons.gridx = 0;
			cons.weightx = 1;
			gb.setConstraints(mainFilePanel, cons);
			add(mainFilePanel);

			cons.weighty = 1;
			gb.setConstraints(argsPanel, cons);
			add(argsPanel);

			// The chooser starts in the working directory and offers .class and .jar files. On
			// approval, the main path and the jar option in vmArgs are updated and the preview is
			// refreshed.
			mainReferenceButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					String fileName = null;
					JFileChooser fileChooser = new JFileChooser(".");
					fileChooser.setFileFilter(new MyFileFilter(
							new String[] { "class", "jar" }));
					int returnVal = fileChooser.showOpenDialog(ProfileDialog.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						// The file is rebuilt from the chooser's current directory plus the
						// selected name, then made absolute.
						File file = new File(fileChooser.getCurrentDirectory(), fileChooser
								.getSelectedFile().getName());
						fileName = file.getAbsolutePath();

						// setText fires the document listener below, which already sets mainFile
						// and the jar option from the text. The following lines then set both
						// again from the chosen path.
						mainFileField.setText(fileName);
						
						setMainFile(fileName);

						// If the name contains no '.', index is -1 and the extension becomes the
						// whole path, so the path is handled as a non-jar.
						int index = fileName.lastIndexOf('.');
						String extension = fileName.substring(index + 1, fileName.length());

						// A jar adds Profiler.JAR_OPTION only if it is not already there. Any
						// other file removes every occurrence.
						if (extension.equals(Profiler.JAR_EXTENSION)) {
							Iterator it = vmArgs.iterator();
							String vmOption;
							boolean isInclude = false;
							while (it.hasNext()) {
								vmOption = (String) it.next();
								if (vmOption.equals(Profiler.JAR_OPTION))
									isInclude = true;
							}
							if (!isInclude)
								vmArgs.add(Profiler.JAR_OPTION);
						}
						else {
							Iterator it = vmArgs.iterator();
							String vmOption;

							while (it.hasNext()) {
								vmOption = (String) it.next();
								if (vmOption.equals(Profiler.JAR_OPTION))
									it.remove();
							}
						}

						commandField.setText(getCommand());
						commandField.repaint();

					}
				}
			});

			// Typing or pasting a path updates mainFile and the jar option on each insert, remove
			// or attribute change.
			mainFileField.getDocument().addDocumentListener(
			
			                new DocumentListener() {

				                public void changedUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                public void insertUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                public void removeUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                private void changed(DocumentEvent event) {
					                String text = mainFileField.getText();

					                File mainFile = new File(text);
					                // An existing file is stored as its absolute path with an
					                // upper-cased drive letter, e.g. "c:\\x\\Main.class" becomes
					                // "C:\\x\\Main.class", matching the normalized classpath
					                // entries that getCommand() prefix-tests. Other text is stored
					                // as typed.
					                if (mainFile.exists()) {
					                	String absolutePath = mainFile.getAbsolutePath();
					                	if ( absolutePath.charAt(1) == ':') {
					                		absolutePath = Character.toUpperCase(absolutePath.charAt(0)) + absolutePath.substring(1);					                		
						                }					                		
				                		setMainFile(absolutePath);
				                	}
					                else {
					                	setMainFile(text);
					                }					                
					                // A typed or pasted jar gets "-jar" as a chosen one does, and
					                // anything else loses it.
					                vmArgs.remove(Profiler.JAR_OPTION);
					                if (text.endsWith(".jar"))
					                	vmArgs.add(Profiler.JAR_OPTION);
					                commandField.setText(getCommand());
					                commandField.repaint();
				                }
			                });

			argsField.getDocument().addDocumentListener(
			                new DocumentListener() {

				                public void changedUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                public void insertUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                public void removeUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                private void changed(DocumentEvent event) {
					                // The list is rebuilt from scratch on every edit. Splitting on
					                // spaces and tabs means "a  b" gives "a " and "b ", and quoted
					                // text is not kept together.
					                args.clear();
					                String text = argsField.getText();
					                StringTokenizer st = new StringTokenizer(text, " \t");
					                while (st.hasMoreTokens()) {
					                	String arg = st.nextToken();
					                	arg = arg.trim();
						                args.add(arg + " ");
					                }

					                commandField.setText(getCommand());
					                commandField.repaint();
				                }
			                });
		}
	}

	/**
	 * Profiler tab: the path of the profiler library and the directory for log files, both read by
	 * profile().
	 */
	private class ProfilerPanel extends JPanel {
		private final JTextField profilerField;
		private final JTextField logDirectoryField;

		ProfilerPanel() {
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();
			setLayout(gb);

			LineTextFieldPanel profilerPathPanel = new LineTextFieldPanel("");
			profilerPathPanel.setBorder(BorderFactory.createTitledBorder("Profiler path"));
			profilerField = profilerPathPanel.getTextField();
			
			// Prefilled only when a file named Profiler.PROFILER_NAME exists relative to the
			// working directory.
			File profiler = new File(Profiler.PROFILER_NAME);
			if (profiler.exists()) {
				profilerField.setText(profiler.getAbsolutePath());
			}
			
			JButton profilerButton = new JButton("...");
			profilerPathPanel.add(profilerButton);

			// The log directory field starts with Profiler.DEFAULT_LOG_DIRECTORY.
			LineTextFieldPanel logDirectoryPanel = new LineTextFieldPanel(Profiler.DEFAULT_LOG_DIRECTORY);
			logDirectoryPanel.setBorder(BorderFactory.createTitledBorder("Log file Directory"));
			logDirectoryField = logDirectoryPanel.getTextField();

			JButton logDirectoryButton = new JButton("...");
			logDirectoryPanel.add(logDirectoryButton);

			// フレーム上のレイアウト
			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.anchor = GridBagConstraints.NORTH;
			cons.gridx = 0;
			cons.weightx = 1;
			gb.setConstraints(profilerPathPanel, cons);
			add(profilerPathPanel);

			cons.weighty = 1;
			gb.setConstraints(logDirectoryPanel, cons);
			add(logDirectoryPanel);

			profilerButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					String fileName = null;
					JFileChooser fileChooser = new JFileChooser(".");
					fileChooser.setFileFilter(new MyFileFilter(
							new String[] { "dll" }));
					int returnVal = fileChooser.showOpenDialog(ProfileDialog.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = new File(fileChooser.getCurrentDirectory(), fileChooser
								.getSelectedFile().getName());
						fileName = file.getName();
						// A chosen file with any other name is ignored and leaves the field
						// unchanged.
						if (!fileName.equals(Profiler.PROFILER_NAME)) {
							return;
						}
						fileName = file.getAbsolutePath();
						profilerField.setText(fileName);
						profilerField.repaint();
					}
				}
			});

			logDirectoryButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					String fileName = null;
					JFileChooser fileChooser = new JFileChooser(".");
					// DIRECTORIES_ONLY limits the chooser to folders.
					fileChooser.setFileFilter(new MyFileFilter(new String[0]));
					fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					int returnVal = fileChooser.showOpenDialog(ProfileDialog.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = new File(fileChooser.getCurrentDirectory(), fileChooser
								.getSelectedFile().getName());
						fileName = file.getAbsolutePath();
						// A '\\' is appended to the chosen directory's path before it is shown in
						// the field.
						logDirectoryField.setText(fileName + "\\");
						logDirectoryField.repaint();
					}
				}
			});
		}

		/**
		 * Returns the raw field text; profile() trims it and treats empty as the default
		 * directory.
		 */
		public String getLogDirectory() {
			return logDirectoryField.getText();

		}

		/**
		 * Returns the raw field text; profile() trims it and checks that the file exists.
		 */
		public String getProfiler() {
			return profilerField.getText();
		}
		
	}

	/**
	 * VM option tab: the classpath entries and free-form VM options that getCommand() places in
	 * the command.
	 */
	private class VmOptionPanel extends JPanel {
		private final JTextField classpathField;
		private final JTextField optionField;

		VmOptionPanel() {
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();
			setLayout(gb);
			
			LineTextFieldPanel classpathPanel = new LineTextFieldPanel("");
			classpathPanel.setBorder(BorderFactory.createTitledBorder("classpath"));
			classpathField = classpathPanel.getTextField();
			
			// The entries of java.class.path are split on ';' only, and take the same normalization
			// as the add button: a name without a '.' is a directory and gets a trailing '\\', and
			// the drive letter is upper-cased.
			String classPath = System.getProperty("java.class.path");
			StringBuffer buffer = new StringBuffer();
			StringTokenizer st = new StringTokenizer(classPath, ";");
			while (st.hasMoreTokens()) {
				String path = st.nextToken();
				File pathFile = new File(path);
				String absolutePath = pathFile.getAbsolutePath();
				// For example, "bin" becomes "C:\\...\\bin\\", while "a.jar" keeps its name and
				// only becomes absolute.
				if ( pathFile.getName().lastIndexOf(".") == -1 && absolutePath.charAt(absolutePath.length() - 1) != '\\') {
					absolutePath += "\\";
				}
				if ( absolutePath.charAt(1) == ':') {
					absolutePath = Character.toUpperCase(absolutePath.charAt(0)) + absolutePath.substring(1);
				}
				buffer.append(absolutePath);
				// Entries are added directly here, without an existence or duplicate check,
				// because the field's document listener is not attached yet.
				classPathes.add(absolutePath);
				if (st.hasMoreTokens()) {
					buffer.append(";");
				}
			}
			// This setText fires no listener because the one on this field is added further down.
			// That also matters because commandField is still null while this panel is built.
			classpathField.setText(buffer.toString());
			
			JButton classpathButton = new JButton("add...");
			classpathPanel.add(classpathButton);

			LineTextFieldPanel optionPanel = new LineTextFieldPanel("");
			optionPanel.setBorder(BorderFactory.createTitledBorder("vm options"));
			optionField = optionPanel.getTextField();

			// フレーム上のレイアウト
			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.anchor = GridBagConstraints.NORTH;
			cons.gridx = 0;
			cons.weightx = 1;
			gb.setConstraints(classpathPanel, cons);
			add(classpathPanel);

			cons.weighty = 1;
			gb.setConstraints(optionPanel, cons);
			add(optionPanel);

			classpathButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					JFileChooser fileChooser = new JFileChooser(".");
					fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					fileChooser.setFileFilter(new MyFileFilter(classPathExtensions));
					int returnVal = fileChooser.showOpenDialog(ProfileDialog.this);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						File file = new File(fileChooser.getCurrentDirectory(), fileChooser
								.getSelectedFile().getName());
						String absolutePath = file.getAbsolutePath();
						// Only a chosen name without a '.' is taken as a directory and gets a
						// trailing '\\'. That separator is what lets the prefix test in
						// getCommand() produce a package path with no leading separator.
						if (file.getName().lastIndexOf(".") == -1 && absolutePath.charAt(absolutePath.length() - 1) != '\\') {
							absolutePath += "\\";
						}
						if ( absolutePath.charAt(1) == ':') {
							absolutePath = Character.toUpperCase(absolutePath.charAt(0)) + absolutePath.substring(1);
						}
						// An entry already in the list is not added again. Appending to the field
						// fires the field's listener, which rebuilds classPathes from the whole
						// text anyway.
						if ( !classPathes.contains(absolutePath) ) {
							classPathes.add(absolutePath);
							classpathField.setText(classpathField.getText() + ";" + absolutePath);
						}
						
						commandField.setText(getCommand());
						commandField.repaint();
					}
					
				}
			});

			classpathField.getDocument().addDocumentListener(
			                new DocumentListener() {

				                public void changedUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                public void insertUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                public void removeUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                // Rebuilds classPathes on each edit. The text is split on ';' or
				                // ',' and trimmed, paths that do not exist are dropped, the rest
				                // get the same trailing '\\' and drive-letter normalization, and
				                // duplicates are skipped.
				                private void changed(DocumentEvent event) {
					                classPathes.clear();
					                String text = classpathField.getText();
					                StringTokenizer st = new StringTokenizer(text, ";,");
					                
					                while (st.hasMoreTokens()) {
					                	String path = st.nextToken();
					                	path = path.trim();
					                	File pathFile = new File(path);
					                	if ( !pathFile.exists() )
						                	continue;
					                	String absolutePath = pathFile.getAbsolutePath();
				                		int point = pathFile.getName().lastIndexOf(".");
							            
				                		if ( point == -1 && absolutePath.charAt(absolutePath.length() - 1) != '\\') {
							                absolutePath += "\\";
							            }
							            if ( absolutePath.charAt(1) == ':') {
							                absolutePath = Character.toUpperCase(absolutePath.charAt(0)) + absolutePath.substring(1);
							            }
							            if ( !classPathes.contains(absolutePath) ) {
							                classPathes.add(absolutePath);
							            }
						            }
							        commandField.setText(getCommand());
									commandField.repaint();
				                }
			                });

			optionField.getDocument().addDocumentListener(
			                new DocumentListener() {

				                public void changedUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                public void insertUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                public void removeUpdate(DocumentEvent e) {
					                changed(e);
				                }

				                private void changed(DocumentEvent event) {
					                // The text is used as typed, not tokenized, and getCommand()
					                // puts it right after the command head.
					                options = optionField.getText();
					                commandField.setText(getCommand());
					                commandField.repaint();
				                }
			                });
		}
	}

	/**
	 * Filter tab: the start-method panel on top and the filter table below it, which takes the
	 * remaining height.
	 */
	private class FilterPanel extends JPanel {
		private final FilteredMethodPanel filteredMethodPanel;
		private final StartMethodPanel startMethodPanel;
		
		FilterPanel() {
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints cons = new GridBagConstraints();

			setLayout(gb);
			
			// 開始メソッド指定部
			startMethodPanel = new StartMethodPanel();
			startMethodPanel.setBorder(BorderFactory.createTitledBorder("Loging start method."));
			
			// 記録する呼び出し先の絞込み
			filteredMethodPanel = new FilteredMethodPanel();
			filteredMethodPanel.setBorder(BorderFactory.createTitledBorder("Filter method"));
			
			// フレーム上のレイアウト
			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.weightx = 1;
			cons.weighty = 0;
			gb.setConstraints(startMethodPanel, cons);
			add(startMethodPanel);
			
			cons.fill = GridBagConstraints.BOTH;
			cons.weighty = 1;
			cons.gridx = 0;
			gb.setConstraints(filteredMethodPanel, cons);
			add(filteredMethodPanel);
		}

		/**
		 * 記録する方針を返します。<br>
		 * @return 記録方針
		 */
		public boolean recordFilteredMethods() {
			// Reports the "Record only called by a non filtered method" box, which profile() sends
			// as GetFilteredMethod.
			return filteredMethodPanel.isFilter();
		}
		
		/**
		 * フィルタ対象のメソッドリストを返します。
		 * @return フィルタ対象リスト
		 */
		public List getFilteredMethods() {
			return filteredMethodPanel.getFilteredMethods();
		}
		
		/**
		 * Null unless a start method is set; see StartMethodPanel.getStartMethod().
		 */
		public Method getStartMethod() {
		    return startMethodPanel.getStartMethod();
		}
	}
	
	/**
	 * Callback through which MethodEntryDialog hands the Method built from its three fields to the
	 * panel that opened it.
	 */
	private interface MethodEntryListener {
		public void entry(Method method);
	}
	
	/**
	 * Holds a one-row table for the method where logging starts. The Set button is enabled only
	 * while the box is ticked.
	 */
	private class StartMethodPanel extends JPanel implements MethodEntryListener {
	    private final JTable  startMethodTable;
	    private final JCheckBox startMethodCheck;
	    private final JButton setButton;
	    private final MethodEntryDialog  methodEntry;

	    StartMethodPanel() {
	        methodEntry = new MethodEntryDialog(this);
	        
			// 開始メソッド指定フィールド
	        startMethodCheck = new JCheckBox("Set loging start method.");

			MethodTableModel model = new MethodTableModel();
			// Starts with a ("*","*","*") row, so ticking the box without pressing Set still
			// yields that all-wildcard method.
			model.addMethod(new Method("*","*","*"));
	        startMethodTable = new JTable(model);
	        JScrollPane tableScroll = new JScrollPane(startMethodTable);
	        // Scroll bars are turned off and the size is fixed at 100 by 33 pixels, which leaves
	        // room for the single row.
	        tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	        tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	        startMethodTable.setRowSelectionAllowed(false);
	        startMethodTable.setCellSelectionEnabled(false);
	        
	        setButton = new JButton("Set");
	        
	        GridBagLayout gb = new GridBagLayout();
	        GridBagConstraints cons = new GridBagConstraints();
			setLayout(gb);

			// フレーム上のレイアウト
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.gridx = 0;
			cons.gridwidth = 3;
			cons.weightx = 1;
			gb.setConstraints(startMethodCheck, cons);
			add(startMethodCheck);
			
			cons.fill = GridBagConstraints.BOTH;
			cons.weighty  = 1;
			gb.setConstraints(tableScroll, cons);
			add(tableScroll);
			
			cons.fill = GridBagConstraints.NONE;
			cons.weightx = 0;
			cons.gridwidth = 1;
			cons.gridx = 3;
			cons.gridy = 1;
			gb.setConstraints(setButton, cons);
			add(setButton);
			
			tableScroll.setMaximumSize(new Dimension(100,33));
			tableScroll.setMinimumSize(new Dimension(100,33));
			startMethodTable.setBackground(Color.LIGHT_GRAY);
			
			setButton.setEnabled(false);
	        setButton.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent event) {
			        methodEntry.setVisible(true);
			    }
			});
	        
	        startMethodCheck.addActionListener(new ActionListener() {
 			    public void actionPerformed(ActionEvent e) {
 			        boolean selected = startMethodCheck.isSelected();
 			        setButton.setEnabled(selected);
 			        if ( selected ) {
 			            startMethodTable.setBackground(Color.WHITE);
 			        }
 			        else {
 			            startMethodTable.setBackground(Color.LIGHT_GRAY);
 			        }
 			    }
 			});
	    }
	    
	    /**
	     * Keeps the table at one row: an empty table gets the method added, and a one-row table
	     * has row 0 replaced.
	     */
	    public void entry(Method method) {
			MethodTableModel model = (MethodTableModel) startMethodTable.getModel();
			if ( model.size() == 0 ) {
			    model.add(method);
			}
			else if ( model.size() == 1 ) {
			    model.delete(0);
			    model.add(method);
			}
	    }
	    
	    /**
	     * Returns null when the box is unticked, when the table does not hold exactly one row, or
	     * when all three names are empty. Otherwise it returns that row.
	     */
	    public Method getStartMethod() {
	        if ( !startMethodCheck.isSelected() )
	            return null;
	        
	        MethodTableModel model = (MethodTableModel) startMethodTable.getModel();
	        if ( model.size() != 1 )
	            return null;
	        Method method = (Method) ((MethodTableModel)startMethodTable.getModel()).getMethods().get(0);
	        if ( method.getPackageName().equals("") && method.getClassName().equals("") && method.getMethodName().equals("") )
	            return null;
	        return method;
	    }
	}
	
	/**
	 * Filter table with Add, Edit and Del buttons. The two check boxes decide whether the rows are
	 * sent at all and the recording policy.
	 */
	private class FilteredMethodPanel extends JPanel implements MethodEntryListener {
	    /**
	     * Set by the Add and Edit buttons before the entry dialog opens; entry() uses it to append
	     * a row or replace the selected one.
	     */
	    private final int ADD_MODE = 0;
	    private final int EDIT_MODE = 1;
	    
		private final JCheckBox libraryCheck;
		private final JCheckBox filterCheck;
		private final JTable  filteredMethodTable;
		private final JButton addButton;
		private final JButton deleteButton;
		private final JButton editButton;
		private final MethodEntryDialog  methodEntry;
		private int entryMode;

		FilteredMethodPanel() {
		    methodEntry = new MethodEntryDialog(this);
		    entryMode = ADD_MODE;
		    
		    
			// 呼び出し先絞込み定数指定フィールド
			List defaultFilteredMethods = new ArrayList();
			// Default rows are five package wildcards; profile() sends each as a PackageFilter.
			defaultFilteredMethods.add(new Method("java*", "*", "*"));
			defaultFilteredMethods.add(new Method("javax*", "*", "*"));
			defaultFilteredMethods.add(new Method("sun*", "*", "*"));
			defaultFilteredMethods.add(new Method("org*", "*", "*"));
			defaultFilteredMethods.add(new Method("com*", "*", "*"));
	        filteredMethodTable = new JTable(new MethodTableModel(defaultFilteredMethods));
	        JScrollPane   tableScroll = new JScrollPane(filteredMethodTable);

			addButton = new JButton("Add");
			deleteButton = new JButton("Del");
			editButton = new JButton("Edit");
			
			// チェックボックス
			filterCheck = new JCheckBox("Filter method calls.", true);
			libraryCheck = new JCheckBox("Record only called by a non filtered method.", false);

	        GridBagLayout gb = new GridBagLayout();
	        GridBagConstraints cons = new GridBagConstraints();
			setLayout(gb);

			// フレーム上のレイアウト
			cons.fill = GridBagConstraints.NONE;
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.gridx = 0;
			cons.gridy = 0;
			cons.weightx = 1;
			gb.setConstraints(filterCheck, cons);
			add(filterCheck);
			
			cons.gridy = 1;
			gb.setConstraints(libraryCheck, cons);
			add(libraryCheck);
			
			cons.fill = GridBagConstraints.BOTH;
			cons.gridy = 2;
			cons.gridwidth = 3;
			cons.gridheight = 3;
			cons.weightx = 1;
			cons.weighty = 1;
			gb.setConstraints(tableScroll, cons);
			add(tableScroll);

			cons.fill = GridBagConstraints.NONE;
			cons.gridx = 3;
			cons.gridwidth = 1;
			cons.gridheight = 1;
			cons.weightx = 0;
			cons.weighty = 0;
			gb.setConstraints(addButton, cons);
			add(addButton);
			
			cons.gridy = 3;
			gb.setConstraints(editButton, cons);
			add(editButton);

			cons.gridy = 4;
			gb.setConstraints(deleteButton, cons);
			add(deleteButton);

			// Clears the entry fields and switches to add mode before showing the dialog, so OK
			// appends a new row.
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
				    entryMode = ADD_MODE;
				    methodEntry.clear();
				    methodEntry.setVisible(true);
				}
			});

			// Loads the selected row into the entry dialog, and OK then replaces that row.
			editButton.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			        entryMode = EDIT_MODE;
					int index = filteredMethodTable.getSelectedRow();
					methodEntry.setMethod(((MethodTableModel)filteredMethodTable.getModel()).getMethod(index));
					methodEntry.setVisible(true);
			    }
			});
			
			deleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					int index = filteredMethodTable.getSelectedRow();
					((MethodTableModel)filteredMethodTable.getModel()).delete(index);
				}
			});
			
			// Unticking disables every filter control and clears the selection, and profile() then
			// sends none of the rows.
			filterCheck.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			        boolean selected = filterCheck.isSelected();
			        libraryCheck.setEnabled(selected);
			        addButton.setEnabled(selected);
			        deleteButton.setEnabled(selected);
			        editButton.setEnabled(selected);
			        filteredMethodTable.setEnabled(selected);
			        if ( selected ) {
			            filteredMethodTable.setBackground(Color.WHITE);			            
			        }
			        else {
			            filteredMethodTable.getSelectionModel().clearSelection();
			            filteredMethodTable.setBackground(Color.LIGHT_GRAY);
			        }
			    }
			});
		}

		/**
		 * Reads libraryCheck, not filterCheck.
		 */
		public boolean isFilter() {
			return libraryCheck.isSelected();
		}

		/**
		 * When filtering is off, a new empty list is returned, so profile() adds no filter keys.
		 */
		public List getFilteredMethods() {
			if (!filterCheck.isSelected())
				return new LinkedList();
			return ((MethodTableModel)filteredMethodTable.getModel()).getMethods();
		}

        /**
         * In edit mode the row selected at the moment OK is pressed is replaced.
         */
        public void entry(Method method) {
            if ( entryMode == ADD_MODE ) {
                ((MethodTableModel)filteredMethodTable.getModel()).add(method);                
            }
            else if ( entryMode == EDIT_MODE ) {
                ((MethodTableModel)filteredMethodTable.getModel()).set(filteredMethodTable.getSelectedRow(), method);                
            }
        }
	}

	/**
	 * Modal editor for a package, class and method name, each in a check-and-text panel that
	 * starts with "*". OK returns the trimmed names to its listener as a Method.
	 */
	private class MethodEntryDialog extends JDialog {
	    private final CheckTextFieldPanel packageCheck = new CheckTextFieldPanel("Specify target package", "*");
	    private final CheckTextFieldPanel classCheck = new CheckTextFieldPanel("Specify target class", "*");
	    private final CheckTextFieldPanel methodCheck = new CheckTextFieldPanel("Specify target emthod", "*");
	    private final MethodEntryListener listener;
	    
	    MethodEntryDialog(MethodEntryListener listener) {
	        // Owned by ProfileDialog and modal, so the panel's setVisible(true) call waits until
	        // OK or Cancel hides it.
	        super(ProfileDialog.this, "Set Target Method", true);
	        this.listener = listener;
	        
	        packageCheck.setBorder(BorderFactory.createTitledBorder("Package"));
			classCheck.setBorder(BorderFactory.createTitledBorder("Class"));
			methodCheck.setBorder(BorderFactory.createTitledBorder("Method"));
			
			JButton okButton     = new JButton("OK");
			JButton cancelButton = new JButton("Cancel");
			
	        GridBagLayout gb = new GridBagLayout();
	        GridBagConstraints cons = new GridBagConstraints();
			setLayout(gb);

			// フレーム上のレイアウト
			cons.fill = GridBagConstraints.HORIZONTAL;
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.gridx = 0;
			cons.gridwidth = 2;
			cons.weightx = 1;
			gb.setConstraints(packageCheck, cons);
			add(packageCheck);
			gb.setConstraints(classCheck, cons);
			add(classCheck);
			gb.setConstraints(methodCheck, cons);
			add(methodCheck);
			
			cons.weighty = 1;
			cons.gridwidth = 1;
			cons.fill = GridBagConstraints.NONE;
			cons.anchor = GridBagConstraints.CENTER;
			gb.setConstraints(okButton, cons);
			add(okButton);
			
			cons.gridx = 1;
			gb.setConstraints(cancelButton, cons);
			add(cancelButton);
			
			pack();
			
	        // Hides the dialog, then passes a Method built from the three trimmed texts to the
	        // panel that opened it.
	        okButton.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent event) {
			        MethodEntryDialog.this.setVisible(false);
			        MethodEntryDialog.this.listener.entry(
			                new Method(packageCheck.getText().trim(),
			                           classCheck.getText().trim(),
			                           methodCheck.getText().trim()));
			    }
			});
			
	        cancelButton.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent event) {
			        MethodEntryDialog.this.setVisible(false);
			    }
			});
	    }
	    
	    /**
	     * Centred on the main frame each time it is shown.
	     */
	    public void setVisible(boolean visible) {
			if (visible) {
				setLocationRelativeTo(owner);
			}
			super.setVisible(visible);
	    }
	    
	    public void clear() {
	        getPackageCheck().clear();
	        getClassCheck().clear();
	        getMethodCheck().clear();
	    }
	    
	    /**
	     * Starts from cleared fields, calls check() and selected() on each part whose name is not
	     * "*", then copies all three names into the text fields.
	     */
	    public void setMethod(Method method) {
	        clear();
	        if ( !method.getPackageName().equals("*") ) {
	            getPackageCheck().check();
	            getPackageCheck().selected();
	        }
	        if ( !method.getClassName().equals("*") ) {
	            getClassCheck().check();
	            getClassCheck().selected();
	        }
	        if ( !method.getMethodName().equals("*") ) {
	            getMethodCheck().check();
	            getMethodCheck().selected();
	        }
	        getPackageCheck().setText(method.getPackageName());
	        getClassCheck().setText(method.getClassName());
	        getMethodCheck().setText(method.getMethodName());
	    }
	    
	    public CheckTextFieldPanel getClassCheck() {
	        return classCheck;
	    }
	    
	    public CheckTextFieldPanel getMethodCheck() {
	        return methodCheck;
	    }
	    
	    public CheckTextFieldPanel getPackageCheck() {
	        return packageCheck;
	    }
	}
}

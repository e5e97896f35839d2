/*
 * Builds the main window of a post-processing tool: a tree of calculation cases on the left, the
 * selected case's panel on the right, and a menu bar, tool bar and status bar around them.
 * Subclasses supply the project, case and dialog types through abstract factory methods, and the
 * base class calls these from its constructor. Files reach load either through Open or by drag and
 * drop, and load sorts them by kind: zipped projects, native project files, XML projects, or text
 * result files. Native project files go through a background unmarshal step and then
 * createProjects. Save writes the project as XML through JAXB. The tree, the current project and
 * projectFile are shared by all actions, and saveIfChanged guards every action that would discard
 * unsaved edits.
 */
package de.syvalio.post.gui;

import de.syvalio.gui.BindingUtil;
import de.syvalio.gui.translation.FormattedTranslationKey;
import de.syvalio.gui.translation.Translator;
import de.syvalio.gui.translation.format.DecimalScientificFormat;
import de.syvalio.post.Config;
import de.syvalio.post.PostData;
import de.syvalio.post.PostProject;
import de.syvalio.post.gui.listener.CaseSelectionListener;
import de.syvalio.post.gui.listener.PopupListener;
import de.syvalio.post.gui.model.CaseTreeNode;
import de.syvalio.post.gui.model.CasesCellRenderer;
import de.syvalio.post.gui.util.GuiUtil;
import de.syvalio.post.gui.util.JStatusBar;
import de.syvalio.post.gui.util.SelectUIDialog;
import de.syvalio.post.types.WUFIImport;
import de.syvalio.post.types.WUFIPostType;
import de.syvalio.post.util.Formats;
import de.syvalio.post.util.IniFile;
import de.syvalio.post.util.SingleInstance.FileMonitor;
import de.syvalio.post.util.TextFileInterpreter;
import de.syvalio.post.util.TextFileScanner;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.post.wufi1d.ResultReader;
import de.syvalio.project.Archive;
import de.syvalio.types.WUFI1DProject;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.CasesType;
import de.syvalio.types.wufi1d.CharacteristicsType;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.ControlParamsType;
import de.syvalio.types.wufi1d.DataType;
import de.syvalio.types.wufi1d.DefaultCaseType;
import de.syvalio.types.wufi1d.DefaultCasesType;
import de.syvalio.types.wufi1d.LayerType;
import de.syvalio.types.wufi1d.MaterialType;
import de.syvalio.types.wufi1d.ObjectFactory;
import de.syvalio.types.wufi1d.PostProjectType;
import de.syvalio.types.wufi1d.ScalarType;
import de.syvalio.types.wufi1d.TimeProfileType;
import de.syvalio.types.wufi1d.TimeProfilesType;
import de.syvalio.types.wufi1d.WUFI1DType;
import de.syvalio.unit.Dimension;
import de.syvalio.unit.helper.units.Prefix;
import de.syvalio.util.DateUtil;
import de.syvalio.util.FileUtils;
import de.syvalio.util.dnd.FileDrop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

import javafx.beans.property.StringProperty;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DefaultMain<T extends PostData, CT extends CaseType> extends JFrame
		implements ActionListener, CaseSelectionListener, ComponentListener {
	/**
	 * Shared empty array, passed to toArray so the list of surface names becomes a String array.
	 */
	public static final String[] EMPTY_STRINGS = new String[0];
	private static final long serialVersionUID = 1402839334549995319L;
	private static final Logger logger = LoggerFactory.getLogger(DefaultMain.class);
	private static final Color DEFAULT_BACKGROUND_COLOR = new Color(234, 255, 217);
	private static final String ABOUT = "about";
	private static final String CHANGE_UI = "changeui";
	private static final String OPTIONS = "options";
	private static final String GC_NAME = "gc"; // garbage collection
	/**
	 * Entry name of the project XML inside a zipped project; unzip extracts it and hands it back
	 * as a stream.
	 */
	private static final String WUFI_PROJECT_FILE_NAME = "wufi1d.xml";

	/**
	 * Created late in the constructor, so code that runs before then must not rely on it.
	 */
	private final JStatusBar statusBar;
	/**
	 * Overlay that background workers take while they run; it is assigned last in the constructor.
	 */
	private final Component glassPane;

	/**
	 * Panel from populateMainPanel whose children contentChanged swaps when another case is
	 * selected.
	 */
	private final JPanel content;

	/**
	 * The current project. createProject replaces it, and the tree model, the selection listeners
	 * and the name binding all follow it.
	 */
	protected PostProject<T> project;
	private final JTree tree;

	/**
	 * Shows the project name through a binding to the characteristics' projectName property, which
	 * createBinding sets up again for each new characteristics object.
	 */
	private final JLabel lProjectName = new JLabel("");
	private final IniFile ini;
	/**
	 * Null until the project is saved or loaded from a native project file. Save uses it to decide
	 * between writing directly and asking for a file.
	 */
	private volatile File projectFile = null;
	/**
	 * The "recent" submenu, rebuilt by updateLastUsedMenu from the config's list of recent
	 * projects.
	 */
	private final JMenu lastUsed;

	/**
	 * Alias of this frame, used as the owner of confirm and look-and-feel dialogs.
	 */
	protected final JFrame parent = this;

	static {
		// Runs once when the class loads, before any window is built.
		new PreloadClasses();
	}

	/**
	 * Builds the Options item. Its action command is OPTIONS, so a click reaches actionPerformed,
	 * which opens showOptions. The mnemonic is the second character of the translated text, so
	 * that text needs at least two characters.
	 */
	private JMenuItem createOptionsMenuItem() {
		final String transName = Translator.translate(OPTIONS);
		JMenuItem item = new JMenuItem(transName);
		item.setIcon(ImageLoader.loadIcon("res/options16.png"));
		JavaHelp.enableHelp(item, "menus.file");
		item.addActionListener(this);
		item.setActionCommand(OPTIONS);
		item.setMnemonic(transName.charAt(1));
		return item;
	}

	/**
	 * Creates a top-level menu whose mnemonic is the first character of the translated name; an
	 * empty translation would throw here.
	 */
	protected static JMenu createMenu(String name) {
		String transName = Translator.translate(name);
		JMenu menu = new JMenu(transName);
		JavaHelp.enableHelp(menu, "menus.file");
		menu.setMnemonic(transName.charAt(0));
		return menu;
	}

	/**
	 * Copies the result files and the project XML out of a zipped project into a folder under the
	 * config home that is named after the archive. It fills results with the result files and
	 * returns a stream on the extracted project XML. It returns null when the archive has no such
	 * entry or when reading fails; failures are only logged. The caller must close the stream, and
	 * closing it deletes the extracted XML file.
	 */
	public static InputStream unzip(File f, @NotNull List<File> results) {
		InputStream result = null;

		// create output path WUFI1D
		final Path outPath = Paths.get(Config.getInstance().getConfigHome().getAbsolutePath(), f.getName());
		// Creating the folder inside the try means a failure here is logged and leads to a null
		// return, the same as a bad archive.
		try (FileSystem zipFileSystem = Archive.openZipFileSystem(f.toPath())) {
			Files.createDirectories(outPath);
			final Path root = zipFileSystem.getPath("/");
			Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					String name = file.getFileName().toString();
					boolean is1dXml = WUFI_PROJECT_FILE_NAME.equals(name);
					// Only the project XML and entries whose names start with "F" and end with
					// "tmp" are copied; all other entries are skipped. Entries are flattened by
					// file name, so two entries with the same name in different folders overwrite
					// each other.
					if ((name.startsWith("F") && name.endsWith("tmp")) || is1dXml) {
						final Path destFile = outPath.resolve(name);
						logger.debug("unzipping to {}", destFile);
						Files.copy(file, destFile, StandardCopyOption.REPLACE_EXISTING);
						// The project XML is returned as a stream rather than listed, so results
						// holds result files only.
						if (!is1dXml) {
							results.add(destFile.toFile());
						}
					}
					return FileVisitResult.CONTINUE;
				}
			});
			// numeric order of the cases: F1.tmp, F2.tmp, ..., F10.tmp
			results.sort(Comparator.comparing((File r) -> r.getName().length()).thenComparing(File::getName));
			Path projectFile = outPath.resolve(WUFI_PROJECT_FILE_NAME);
			if (Files.exists(projectFile)) {
				// DELETE_ON_CLOSE removes the extracted XML once load's try-with-resources closes
				// the stream.
				result = Files.newInputStream(projectFile, StandardOpenOption.DELETE_ON_CLOSE);
			}
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
		}
		// The extraction folder is removed when the JVM exits. One hook is registered per call,
		// even when extraction failed.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteFilesAndFolder(outPath)));
		return result;
	}

	/**
	 * True for either of the two native project extensions from the config. load passes a
	 * lowercased name, so the extensions are matched against lowercase text.
	 */
	private boolean isProjectFile(final String fileName) {
		return fileName.endsWith(getConfig().getProjectFileExtension())
				|| fileName.endsWith(getConfig().getProjectFileXMLExtension());
	}

	protected abstract PostProjectType createProjectType();

	protected abstract DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> createCaseType();

	protected abstract ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>> createComponentType();

	protected abstract PostProject<T> createPostProject(IniFile ini);

	protected abstract void updateProject(PostProjectType postProjectType);

	protected abstract PostProjectType createPostProjectType(final PostProjectType wptSrc);

	protected abstract String getHelpFileName();

	protected abstract List<Image> getIcons();

	private String getProjectFileExt() {
		return getConfig().getProjectFileExtension();
	}

	protected abstract Config getConfig();

	/**
	 * Reads a native project file with external entities and DTDs turned off. I/O and stream
	 * errors are wrapped as UnmarshalException, so reLoadData reports them with the same message
	 * as malformed content.
	 */
	private PostProjectType unmarshal(File projectFile) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(projectTypeClasses());
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// do not resolve DTDs or external entities
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		try (InputStream in = Files.newInputStream(projectFile.toPath())) {
			XMLStreamReader reader = xif.createXMLStreamReader(in);
			return (PostProjectType) unmarshaller.unmarshal(reader);
		} catch (IOException | XMLStreamException e) {
			throw new UnmarshalException(e);
		}
	}

	/**
	 * Marshals the result of createPostProjectType(wpt), not wpt itself, so subclasses may convert
	 * the saved type first. Output is indented.
	 */
	private void marshal(PostProjectType wpt, final File projectFile) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(projectTypeClasses());
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.marshal(createPostProjectType(wpt), projectFile);
	}

	protected abstract Class<?>[] projectTypeClasses();

	protected abstract Class<?>[] postTypeClasses();

	protected abstract JDialog createOptionsDialog();

	protected abstract DefaultAbout createAboutDialog();

	protected abstract DefaultVersion defaultVersion();

	/**
	 * Packs the dialog and centres it on this frame. For example, a frame at x=100 with width 800
	 * and a dialog 400 wide puts the dialog at x = 100 + (800 - 400) / 2 = 300. The minimum size
	 * is then fixed at the packed size. For a modal dialog, setVisible blocks until it closes.
	 */
	private void showDialog(JDialog dlg) {
		dlg.pack();
		Rectangle r = getBounds();
		Rectangle r1 = dlg.getBounds();
		r1.x = r.x + (r.width - r1.width) / 2;
		r1.y = r.y + (r.height - r1.height) / 2;
		dlg.setBounds(r1);
		dlg.setMinimumSize(dlg.getPreferredSize());
		dlg.setVisible(true);
	}

	/**
	 * Options is modal, so showDialog returns only after the user closes it.
	 */
	private void showOptions() {
		JDialog options = createOptionsDialog();
		JavaHelp.enableHelp(options, "menus.view.options");
		JavaHelp.enableHelp(options.getContentPane(), "menus.view.options");
		options.setModal(true);
		showDialog(options);
	}

	private void showAboutDialog() {
		showDialog(createAboutDialog());
	}

	/**
	 * Imports one file into the current project, adding to it rather than replacing it, except for
	 * native project files, which replace the project asynchronously through reLoadData. Missing
	 * files are ignored. The order of checks is: zipped projects by extension; native project
	 * extensions; XML whose first three lines include a line equal to <WUFI1D>; and everything
	 * else as a text result file. Errors are logged and never thrown.
	 */
	@SuppressWarnings("null")
	public void load(final File f) {
		if (f == null || !f.exists()) {
			return;
		}

		final List<File> results = new ArrayList<>();
		WUFI1DType wt = null;
		String fileName = f.getName().toLowerCase(Locale.ENGLISH);
		// A zip that cannot be opened as a file system leaves wt null, so the file falls through
		// to the other formats.
		if (fileName.endsWith(".w5p") || fileName.endsWith(".w6p") || fileName.endsWith(".w7p")) {
			try (InputStream in = unzip(f, results)) {
				if (in != null) {
					wt = WUFI1DProject.load(in);
				}
			} catch (IOException e1) {
				logger.info(e1.getMessage(), e1);
			} catch (UnsupportedOperationException e1) {
				logger.info("could not load {} as zip file", f, e1);
			}
		}
		if (wt == null) {
			if (isProjectFile(fileName)) {
				// Returns at once. The project is replaced later on the worker's done callback, so
				// the tree selection below is not applied for this case.
				reLoadData(f);
				return;
			}
			if (fileName.endsWith(".xml")) {
				// The XML check reads with the platform charset and looks only at the first three
				// lines, each of which must equal the tag exactly, ignoring case.
				try (Stream<String> lines = Files.lines(f.toPath(), Charset.defaultCharset())) {
					// read project file
					if (lines.limit(3).anyMatch(line -> "<WUFI1D>".equalsIgnoreCase(line))) {
						wt = WUFI1DProject.load(f);
					}
				} catch (Exception e1) {
					// Unmarshal failures are not logged: the file is treated as not a project and
					// goes to the text import path.
					if (!(e1 instanceof UnmarshalException)) {
						logger.error(e1.getMessage(), e1);
					}
				}
			}
		}
		try {

			// Clearing the selection first stops the tree's selection listener from acting while
			// the cases are replaced.
			if (wt != null) {
				// import the whole project
				// make tree not update
				tree.setSelectionPath(null);
				CharacteristicsType ct = wt.getCharacteristics();
				createBinding(ct);
				project.setCharacteristicsType(ct);

				DefaultCasesType<CaseType> cases = wt.getCases();
				// Cases whose component has an empty name or description get the translated
				// "innersurface" text for both fields, so each tree label has text.
				for (DefaultCaseType<?, ?, ?, ?> c : cases.getCase()) {
					ComponentType<?, ?, ?> ctt = c.getComponent();
					if (StringUtils.isEmpty(ctt.getName())) {
						ctt.setName(Translator.translate("innersurface"));
					}
					if (StringUtils.isEmpty(ctt.getDescription())) {
						ctt.setDescription(Translator.translate("innersurface"));
					}
				}
				TreePath selection = tree.getSelectionPath(); // save the selection
				// setCaseType replaces all cases and returns the new data objects in the same
				// order as the cases, which the result pairing below relies on.
				List<T> d = project.setCaseType(cases.getCase());
				Enumeration<?> toExpand = ((DefaultMutableTreeNode) tree.getModel().getRoot()).postorderEnumeration();
				expandTree(toExpand, true);
				if (selection != null) {
					tree.setSelectionPath(selection);
				} else {
					tree.setSelectionRow(0);
				}
				tree.requestFocusInWindow();

				int dSize = d.size();
				int resultSize = results.size();
				// Pairs the i-th data object with the i-th sorted result file and stops at the
				// shorter list. With three cases and two F files, the third case keeps no climate
				// data from here.
				for (int i = 0; i < dSize && i < resultSize; i++) {
					@SuppressWarnings("null")
					final PostData wd = d.get(i);
					try {
						ResultReader reader = new ResultReader(results.get(i));
						int n = reader.getNDataBlocks();
						List<ClimateDataType> climateData = new ArrayList<>(n);
						// Reads the element two positions before the last one in every data block.
						// With 50 elements, index is 48.
						int index = reader.getNumberOfElements() - 2;
						int k = 0;
						reader.reset();
						// Each block becomes one ClimateDataType whose time is the block counter
						// k, so times run 0, 1, 2, and so on. Relative humidity is divided by 100,
						// so 80 becomes 0.8.
						while (reader.getNextData() && k < n) {
							ClimateDataType type = new ClimateDataType();
							type.setTime(k);
							type.setTe(reader.getTeta(index));
							type.setRh(reader.getPhi(index) / 100.f);
							climateData.add(type);
							k++;
						}
						// Fewer blocks than announced are logged, but the blocks already read are
						// still kept.
						if (k < n) {
							logger.error("error during reading the file: k {}, n {}", k, n);
							n = k - 1;
						}
						wd.setClimateData(climateData);
					} catch (Exception e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
			} else {
				// The post-type descriptor is optional. When it is null, f itself is read as the
				// data file; otherwise f names the data file, resolved next to it.
				WUFIPostType wb = WUFIImport.load(f, postTypeClasses());

				File ff;
				if (wb == null) {
					ff = f;
				} else {
					// The data file name is resolved against f's folder and normalised, and must
					// stay inside it. A name such as ../x.dat points outside that folder, so the
					// import stops with a warning and nothing is added.
					final Path baseDir = f.getAbsoluteFile().toPath().getParent().normalize();
					final Path dataPath = baseDir.resolve(wb.getDataFileName()).normalize();
					if (!dataPath.startsWith(baseDir)) {
						logger.warn("data file {} is outside of {}", dataPath, baseDir);
						return;
					}
					ff = dataPath.toFile();
				}
				if (ff.exists() && ff.canRead()) {
					try {
						TextFileScanner tfs = new TextFileScanner(ff);

						TextFileInterpreter tfi = new TextFileInterpreter(tfs, wb);

						// check if we had a case
						if (tfi.isDetected()) {
							String caseName = "";
							// Empty cases are removed first, so importing into a fresh project
							// replaces its blank starting case instead of adding next to it.
							project.removeEmptyCases(false);
							DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> ct = createCaseType();
							ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>> ctt = createComponentType();

							boolean isWufiGraphFile = false;
							if (wb != null) {
								caseName = wb.getCaseName();
								if (StringUtils.isEmpty(caseName)) {
									// CASE_ID_TO_DISPLAY is a static counter shared by all
									// projects: a nameless import takes "#" plus the current
									// value, and the counter then moves on by one.
									caseName = "#" + PostProject.CASE_ID_TO_DISPLAY++;
								}
								ct.setName(caseName);
								final String sDepth;
								// The depth text "WUFI Graph" marks a graph export. Such a file
								// gets no depth tooltip and no description entry in the surface
								// names.
								isWufiGraphFile = "WUFI Graph".equals(wb.getDepth());
								if (StringUtils.isNotBlank(wb.getDepth()) && !isWufiGraphFile) {

									final DecimalScientificFormat format = new DecimalScientificFormat();
									// The depth text is parsed as a Dimension in the translator's
									// unit and converted from the plain prefix to centi, so a
									// value of 0.05 is shown as 5 cm.
									double depth = Prefix.NONE.convert(new Dimension(wb.getDepth()).getValue(Translator.unit()).doubleValue(), Prefix.CENTI);
									sDepth = Translator.translate("depth.tooltip") + ": " + format.format(depth) + " " + Translator.translate("cm") + "\n";
								} else {
									sDepth = "";
								}
								String sMaterial = wb.getLayerName();
								if (StringUtils.isNotBlank(sMaterial)) {
									sMaterial = Translator.translate("material.tooltip") + ": " + sMaterial;
								} else {
									sMaterial = "";
								}
								// The case comment joins the depth line, which ends with a newline
								// when present, and the material line; both may be empty.
								ct.setComment(sDepth + sMaterial);
								if (isWufiGraphFile) {
									ctt.setName("WUFI Graph");
								} else {
									ctt.setName(
											Translator.translate("depth") + ": " + wb.getDepth() + " m"); // name also
																											// depth
								}
								// Both the component description and the first time profile's date
								// use the calculation start, formatted with the shared date
								// format.
								ctt.setDescription(Translator.translate("calculation.start") + ": "
										+ Formats.getDateFormat().format(wb.getStartOfCalculation().getTime()));
								// set time profile date
								ControlParamsType cpt = PostProject.OBJECTFACTORY.createControlParamsType();
								ct.setControlParams(cpt);
								TimeProfilesType tpts = PostProject.OBJECTFACTORY.createTimeProfilesType();
								cpt.setTimeProfiles(tpts);
								TimeProfileType tpt = PostProject.OBJECTFACTORY.createTimeProfileType();
								tpt.setDate(Formats.getDateFormat().format(wb.getStartOfCalculation().getTime()));
								tpts.getTimeProfile().add(tpt);
							} else {
								// Without a descriptor the case is always numbered. The date comes
								// from the interpreter, or DateUtil's initial date when the file
								// has none.
								ct.setName("#" + PostProject.CASE_ID_TO_DISPLAY++);

								ControlParamsType cpt = PostProject.OBJECTFACTORY.createControlParamsType();
								ct.setControlParams(cpt);
								TimeProfilesType tpts = PostProject.OBJECTFACTORY.createTimeProfilesType();
								cpt.setTimeProfiles(tpts);
								TimeProfileType tpt = PostProject.OBJECTFACTORY.createTimeProfileType();
								Date date = tfi.getDate();
								if (date != null) {
									ctt.setDescription(
											Translator.translate("calculation.start") + ": " + Formats.getDateFormat().format(date));
									// set time profile date
									tpt.setDate(Formats.getDateFormat().format(date));
								} else {
									tpt.setDate(Formats.getDateFormat().format(DateUtil.getInitialDate()));
								}
								tpts.getTimeProfile().add(tpt);
							}
							ct.setComponent(ctt);

							// Both branches set a component name, so this fallback to the data
							// file's path only matters if a translation yields null.
							if (ct.getComponent().getName() == null) {
								ct.getComponent().setName(ff.getAbsolutePath());
							}

							List<ClimateDataType> data = tfi.getData();
							// The same list goes into the case data here and into the PostData
							// below, so both refer to one set of items.
							ct.getData().getItem().addAll(data);

							List<String> surfaceNames = new ArrayList<>(3);
							// The surface names become the tree labels under the case: the case
							// name, or the data file name when there is none, then the component
							// name, then its description unless this is a graph export.
							surfaceNames.add(caseName.isEmpty() ? ff.getName() : caseName);
							surfaceNames.add(ct.getComponent().getName());
							if (!isWufiGraphFile) {
								surfaceNames.add(ct.getComponent().getDescription());
							}
							// surface name
							PostData d = project.addCase(ct, surfaceNames.toArray(EMPTY_STRINGS));
							Enumeration<?> toExpand = ((DefaultMutableTreeNode) tree.getModel().getRoot())
									.postorderEnumeration();
							// Expanding all nodes and then the root's last child makes the case
							// just added visible.
							expandTree(toExpand, true);

							d.setClimateData(data);
						}
					} catch (IOException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
				// When the descriptor asks for it, both the data file and the descriptor are
				// removed after loading. With no descriptor, ff is f and nothing is removed.
				boolean deleteAfterLoad = false;
				if (wb != null) {
					deleteAfterLoad = wb.isDeleteAfterLoad();
				}
				if (deleteAfterLoad) {
					backupOrDelete(ff);
					backupOrDelete(f);
				}
			}
			// Selecting the first row shows the first case's panel after any import.
			tree.setSelectionPath(tree.getPathForRow(0));
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
		}
	}

	/**
	 * Renames the file to name.bak and then deletes the .bak, so the file is gone either way. If
	 * the rename fails, the original is deleted directly. A failed delete is only logged.
	 */
	private static void backupOrDelete(File file) {
		File bak = new File(file.getAbsolutePath() + ".bak");
		boolean ren = file.renameTo(bak);
		if (!ren) {
			bak = file;
		}
		if (bak.isFile()) {
			if (!bak.delete()) {
				logger.warn("could not delete {}", bak.getName());
			}
		}
	}

	/**
	 * Binds the project name property to the label on the event thread. Off that thread it blocks
	 * until the binding is done, so callers on a background thread can rely on it afterwards.
	 */
	private void createBinding(CharacteristicsType characteristics) {
		StringProperty property = characteristics.projectNameProperty();
		if (SwingUtilities.isEventDispatchThread()) {
			BindingUtil.bind(property, lProjectName);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> {
					BindingUtil.bind(property, lProjectName);
				});
			} catch (InterruptedException | InvocationTargetException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Builds the menu bar in this order: the File menu, any additional menus, then Help. File
	 * lists New, Load, the project actions, Options and Quit, with separators between them.
	 */
	private JMenuBar createMenu(Action actionNew, Action actionLoad, Collection<?> projectActions, Action actionQuit,
			Action actionAbout ) {
		final JMenuBar menu = new JMenuBar();
		final JMenu file = createMenu("file");
		menu.add(file);

		file.add(actionNew);
		file.add(actionLoad);
		file.addSeparator();

		for ( Object o : projectActions) {
			// The type checks run in this order because JSeparator and JMenuItem are also
			// JComponents. The recent-projects JMenu is a JMenuItem, so it is added as a submenu.
			// Objects of any other type are skipped.
			if (o instanceof Action) {
				file.add((Action)o );
				continue;
			}

			if (o instanceof JSeparator) {
				file.addSeparator();
				continue;
			}
			if (o instanceof JMenuItem) {
				file.add((JMenuItem) o);
				continue;
			}
			if (o instanceof JComponent) {
				file.add((JComponent)o);
				continue;
			}

		}
		file.addSeparator();

		file.add(createOptionsMenuItem());

		file.addSeparator();
		file.add(actionQuit);

		for (JMenu m : createAdditionalMenu()) {
			menu.add(m);
		}
		JMenu help = createMenu("help");
		menu.add(help);

		boolean addedHelp = false;
		// help
		if (JavaHelp.HelpActive) {
			JMenuItem itemHelp = new JMenuItem(Translator.translate("help.to", defaultVersion().name()));
			itemHelp.setMnemonic(KeyEvent.VK_H);
			itemHelp.setAccelerator(KeyStroke.getKeyStroke("F1"));
			JavaHelp.enableHelp(itemHelp, "top");
			help.add(itemHelp);
			JavaHelp.enableHelpMenu(itemHelp);
			addedHelp = true;
		}
		// The PDF help is offered only if a file named helpFileName_language.pdf exists, resolved
		// against the working directory. For example, help name "manual" with German gives
		// manual_de.pdf.
		Path helpPDF = Paths.get(getHelpFileName() + "_" + Translator.usedLocale().getLanguage() + ".pdf");
		if (Files.exists(helpPDF)) {
			JMenuItem itemPdf = new JMenuItem(Translator.translate("help.openPDF"));
			itemPdf.addActionListener(evt -> {
				try {
					Desktop.getDesktop().open(helpPDF.toFile());
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			});
			help.add(itemPdf);
			addedHelp = true;
		}
		// The separator before About is added only when at least one help entry exists, so the
		// menu never starts with a separator.
		if (addedHelp) {
			help.addSeparator();
		}

		help.add(actionAbout);

		return menu;
	}

	/**
	 * Hook for subclasses; menus returned here go between File and Help, in iteration order.
	 */
	protected Iterable<? extends JMenu> createAdditionalMenu() {
		return Collections.emptyList();
	}

	/**
	 * Swaps in a fresh project. It first stops the old one's calculation and detaches its
	 * listeners and tree model, so the old project no longer receives tree events. It then wires
	 * the new one, adds one empty case, and clears the changed flag so this blank project never
	 * asks to be saved.
	 */
	private void createProject() {
		if (project != null) {
			project.abortCalculation();
			project.removeCaseSelectionListener(this);
			tree.removeTreeSelectionListener(project);
			lProjectName.setText("");
			// Clearing the old project's cases before dropping its model lets it release case data
			// it still holds.
			project.setCaseType(new ArrayList<>());
			tree.setModel(null);
			projectFile = null;
		}
		project = createPostProject(ini);
		tree.setModel(project.getTreeModel());

		tree.addTreeSelectionListener(project);
		CharacteristicsType ct = PostProject.OBJECTFACTORY.createCharacteristicsType();
		project.setCharacteristicsType(ct);

		createBinding(ct);

		project.addCaseSelectionListener(this);

		project.createNewCase();
		project.resetHasProjectChanged();

		setTitle();
	}

	protected DefaultMain(final IniFile ini) {
		this(ini, DEFAULT_BACKGROUND_COLOR);
	}

	protected DefaultMain(final IniFile ini, final Color color) {
		this(ini, color, false);
	}

	/**
	 * Builds the whole window. Abstract methods such as getHelpFileName, getIcons,
	 * createPostProject, createAboutDialog and defaultVersion run inside this constructor, before
	 * subclass field initialisers, so their results must not depend on subclass fields. The tree
	 * must exist before createProject, which sets its model, and the status bar and glass pane are
	 * assigned after that.
	 */
	protected DefaultMain(final IniFile ini, final Color color, boolean addDirectHelpButton) {
		// Closing is handled by exitAndSave, so the user can cancel when there are unsaved
		// changes.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				exitAndSave();
			}
		}

		);
		this.ini = ini;
		JavaHelp.setHelpSet(null, getHelpFileName());

		setIconImages(getIcons());

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		MenuAction actionNew = new MenuAction("new", true) {
			private static final long serialVersionUID = -7157451078917678977L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (saveIfChanged()) {
					// New restarts case numbering at 1, unlike Open, which keeps counting.
					PostProject.CASE_ID_TO_DISPLAY = 1; // reset the case id
					createProject();

					// expand tree node and select first child
					for (int i = 0; i < tree.getRowCount(); i++) {
						tree.expandRow(i);
					}
					tree.setSelectionPath(tree.getPathForRow(0));
				}
			}
		};
		actionNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK));

		MenuAction actionLoadProject = new MenuAction("project.load", true) {
			private static final long serialVersionUID = -4715610786752374219L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				loadData();
			}
		};
		actionLoadProject.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));

		List<Object> projectActions = new ArrayList<>(8);
		projectActions.add(actionLoadProject);
		lastUsed = new JMenu(Translator.translate("open.re"));
		projectActions.add(lastUsed);
		projectActions.add(new JSeparator());
		// The menu is filled later on the event thread, so lastUsed only has to exist here.
		updateLastUsedMenu();

		MenuAction actionSave = new MenuAction("save", true) {
			private static final long serialVersionUID = -4074383668832911804L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Save falls back to Save As while the project has no file.
				if (projectFile == null) {
					saveDialog();
				} else {
					saveData();
				}
			}
		};
		actionSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		actionSave.setEnabled(true);
		projectActions.add(actionSave);
		MenuAction actionSaveAs = new MenuAction("save.as", false) {
			private static final long serialVersionUID = 8714162518295898247L;

			@Override
			public void actionPerformed(final ActionEvent e) {
					saveDialog();
			}
		};
		actionSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
		actionSaveAs.setEnabled(true);
		projectActions.add(actionSaveAs);

		MenuAction actionLoad = new MenuAction("open", true) {
			private static final long serialVersionUID = -7573929523339675684L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Unsaved changes are confirmed before the file chooser opens. Selected files are
				// then added to the current project, not replacing it, unless one of them is a
				// native project file.
				if (saveIfChanged()) {

					JFileChooser fc = new JFileChooser(getConfig().getLastOpenDir());
					FileFilter defaultFilter = fc.getFileFilter();
					fc.addChoosableFileFilter(getConfig().getProjectFileFilter(defaultVersion().name()));
					fc.setFileFilter(defaultFilter);
					fc.setMultiSelectionEnabled(true);
					if (fc.showOpenDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION) {
						final File[] files = fc.getSelectedFiles();
						TreePath selection = tree.getSelectionPath();
						int selectionRow = tree.getRowForPath(selection);
						// Loads on a background worker behind the glass pane, but each load runs
						// on the event thread through invokeAndWait, because load changes the tree
						// and project. The files are loaded one after another, in the order they
						// were selected.
						GlassPaneWorker<Object> worker = new GlassPaneWorker<Object>(glassPane) {
							@Override
							protected @Nullable Object doInBackground() throws Exception {
								for (File f : files) {
									// the tree and the project are changed on the event thread
									SwingUtilities.invokeAndWait(() -> load(f));
								}
								return null;
							}

							@Override
							protected void customDone() {
								// After the files are loaded, the previous selection is restored
								// by path if it still exists, otherwise by row number if that row
								// still exists, otherwise the first row is selected.
								Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
								expandTree(expanded, true);
								if (selection != null && tree.getRowForPath(selection) != -1) {
									tree.setSelectionPath(selection);
								} else if (selectionRow >= 0 && tree.getRowCount() > selectionRow) {
									tree.setSelectionRow(selectionRow);
								} else {
									tree.setSelectionRow(0);
								}
								// The folder of the first selected file becomes the next start
								// folder.
								getConfig().setLastOpenDir(files[0].getParent());

							}
						};
						worker.execute();
					}
				}
			}

		};
		actionLoad.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));

		MenuAction actionQuit = new MenuAction("quit", true) {
			private static final long serialVersionUID = -3690993735967769124L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				exitAndSave();
			}
		};
		actionQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
		MenuAction actionAbout = new MenuAction(ABOUT, true) {
			private static final long serialVersionUID = -51889580889878751L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				showAboutDialog();
			}
		};
		// Deletes the selected case. The expanded paths are read before deleting so they can be
		// reopened afterwards, and the first row is selected because the old selection may be
		// gone.
		Action actionDeleteCase = new MenuAction("case.delete") {
			private static final long serialVersionUID = 4318009401970187403L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// save the expanded paths
				Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));

				project.deleteActiveCase();
				expandTree(expanded, false);
				tree.setSelectionRow(0);
			}
		};
		// Adds an empty case and keeps the current selection; expandTree with newAdded true opens
		// the new last case.
		Action actionAddCase = new MenuAction("case.add") {
			private static final long serialVersionUID = 1830617258884552269L;

			@Override
			public void actionPerformed(ActionEvent e) {

				TreePath selection = tree.getSelectionPath(); // save the selection
				// save the expanded paths
				Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));

				project.createNewCase();

				expandTree(expanded, true);
				tree.setSelectionPath(selection);
			}

		};
		JMenuBar menu = createMenu(actionNew, actionLoad, projectActions, actionQuit, actionAbout);
		JPanel top = new JPanel(new BorderLayout());
		top.add(menu, BorderLayout.PAGE_START);

		JToolBar tb = new JToolBar(JToolBar.HORIZONTAL);
		JavaHelp.enableHelp(tb, "html.ToolBar");
		tb.setFloatable(false);
		tb.setRollover(true);
		top.add(tb, BorderLayout.PAGE_END);

		panel.add(top, BorderLayout.PAGE_START);

		tb.add(actionNew);
		tb.add(actionLoad);
		tb.add(actionSave);
		tb.addSeparator();
		tb.add(actionDeleteCase);
		tb.add(actionAddCase);
		
		addAdditionalToolBarItems(tb);
		
		if (addDirectHelpButton) {
			tb.addSeparator();
			JButton btnHelp = new JButton(ImageLoader.loadIcon("res/helpdirect16.png"));
			btnHelp.setToolTipText(Translator.translate("help.direct"));
			JavaHelp.enableHelpButton( btnHelp);
			tb.add(btnHelp);

		}

		// JTree subclass whose look-and-feel refresh also reaches the panels held by case nodes.
		tree = new JTree() {
			private static final long serialVersionUID = 3932069117474830879L;

			// Walks the model depth first and refreshes the container of every CaseTreeNode that
			// has one.
			private void updateChild(DefaultMutableTreeNode node) {
				Object o = node.getUserObject();

				if (o instanceof CaseTreeNode) {
					Container c = ((CaseTreeNode) o).getDialog();
					if (c != null) {
						SwingUtilities.updateComponentTreeUI(c);
					}
				}
				for (int i = 0; i < node.getChildCount(); i++) {
					updateChild((DefaultMutableTreeNode) node.getChildAt(i));
				}

			}

			@Override
			public void updateUI() {
				// the rows are sized with the renderer: it takes the look and feel first
				if (getCellRenderer() instanceof JComponent) {
					((JComponent) getCellRenderer()).updateUI();
				}
				super.updateUI();
				// The background is reapplied after super.updateUI, which would otherwise install
				// the look and feel's default.
				setBackground(color);
					TreeModel model = getModel();
					if (model != null) {
						updateChild((DefaultMutableTreeNode) model.getRoot());
					}
			}
		};
		ToolTipManager.sharedInstance().registerComponent(tree);
		tree.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		tree.setOpaque(true);
		tree.setBackground(color);
		// Puts the same colour into the UIManager defaults so later look-and-feel updates keep it.
		UIManager.put("Tree.background", color);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		CasesCellRenderer ccr = new CasesCellRenderer();
		ccr.setBackground(color);
		tree.setCellRenderer(ccr);

		tree.setBackground(color);
		// The model from createProject is not set yet at this point, so there are no rows to
		// expand; the loop at 958 runs after it is set.
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
		JavaHelp.setHelpIdforComponent(tree, "panel.tree");

		ToolTipManager.sharedInstance().registerComponent(tree);

		JPanel main = new JPanel();
		// The content panel must exist before createProject and before the first contentChanged
		// call.
		content = populateMainPanel(main);
		createProject();

		JScrollPane treeSP = new JScrollPane(tree);
		treeSP.setMinimumSize(new java.awt.Dimension(120, 0));
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeSP, new JScrollPane(main));

		panel.add(sp, BorderLayout.CENTER);

		statusBar = new JStatusBar(this, CHANGE_UI);
		panel.add(statusBar, BorderLayout.PAGE_END);
		statusBar.setStatus(Translator.translate("authors") + ": " + getAuthors());

		setContentPane(panel);
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}

		// Dropped files are loaded one by one on the event thread. Expanded paths are reread
		// before each load and restored after it, and the selection from before the drop is
		// restored at the end.
		new FileDrop(this, (File[] files) -> {
			TreePath selection = tree.getSelectionPath(); // save the selection
			for (File f : files) {
				Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
				load(f);
				expandTree(expanded, true);
			}
			tree.setSelectionPath(selection);
		});

		JavaHelp.enableHelpKey(getContentPane());
		// Runs after construction, selecting the first row so the first case's panel fills the
		// content area.
		SwingUtilities.invokeLater(() -> {
			tree.setSelectionRow(0);
			tree.requestFocusInWindow();
		});

		glassPane = getGlassPane();

	}

	/**
	 * Builds an About dialog only to read its author text and disposes it straight away.
	 */
	private String getAuthors() {
		DefaultAbout aboutDialog = createAboutDialog();
		String authors = aboutDialog.getAuthors();
		aboutDialog.dispose();
		return authors;
	}

	private void exitAndSave() {
		if (saveIfChanged()) {
			exit();
		}
	}

	/**
	 * Returns true when the caller may go on: nothing changed, the user chose No, or the user
	 * chose Yes and the save cleared the changed flag. It returns false on Cancel or a closed
	 * dialog, and also when Yes did not save, for example because Save As was cancelled or writing
	 * failed.
	 */
	private boolean saveIfChanged() {
		if (hasChanged()) {
			FormattedTranslationKey message = new FormattedTranslationKey("message.input.changed.save", "\n\n");
			int returnVal = JOptionPane.showConfirmDialog(parent, Translator.translate(message),
					Translator.translate("message.confirm.save"), JOptionPane.YES_NO_CANCEL_OPTION);
			boolean withSave = returnVal == JOptionPane.YES_OPTION;
			if (returnVal == JOptionPane.CANCEL_OPTION || returnVal == JOptionPane.CLOSED_OPTION) {
				return false;
			}
			if( withSave) {
				if (projectFile == null) {
					saveDialog();
				} else {
					saveData();
				}
				return !hasChanged();
			}
		}
		return true;
	}

	/**
	 * Shuts down the status bar, the file monitor and any running calculation, then disposes every
	 * displayable frame, so no window of the application stays open.
	 */
	private void exit() {
		if (statusBar != null) {
			statusBar.shutdown();
		}
		FileMonitor.getInstance().shutdown();

		// stop all threads
		project.abortCalculation();
		setVisible(false);
		dispose();
		for (Frame frame : Frame.getFrames()) {
			if (frame.isDisplayable()) {
				frame.dispose();
			}
		}
	}

	private boolean hasChanged() {
		return project != null && project.hasProjectChanged();
	}
	
	/**
	 * Hook for subclasses; items added here come after the case buttons and before the optional
	 * help button.
	 */
	protected void addAdditionalToolBarItems(JToolBar toolBar) {
		
	}

	/**
	 * Asks for a file, adds the project extension when the lowercase path does not already end
	 * with it, and saves. For example, "house" becomes "house" plus the extension. An existing
	 * file is replaced only after the overwrite dialog returns OK. projectFile changes only when a
	 * save is attempted.
	 */
	private void saveDialog() {
		JFileChooser fc = new JFileChooser(getConfig().getLastSaveAsDir());
		fc.setFileFilter(getConfig().getProjectFileFilter(defaultVersion().name()));

		if (fc.showSaveDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			if (!file.getPath().toLowerCase(Locale.US).endsWith(getProjectFileExt())) {
				file = new File(file.getPath() + getProjectFileExt());
			}
			if (file.exists()) {
				int ret = GuiUtil.showOverwriteDialog(JOptionPane.getRootFrame());
				if (ret == JOptionPane.OK_OPTION) {
					projectFile = file;
					saveData();
				}
			} else {
				projectFile = file;
				saveData();
			}
		}
	}

	@Override
	public void contentChanged(final Container newContent) {
		if (content != null) {
			content.removeAll();
			if (newContent != null) {
				content.add(newContent);
				newContent.repaint();
				JavaHelp.enableHelp(tree, newContent);
			}
			content.revalidate();
			content.repaint();
		}
	}

	/**
	 * Lays out the project name row and the content area.
	 *
	 * @param main
	 * @return the content panel
	 */
	private JPanel populateMainPanel(final JPanel main) {
		// Three rows in the main grid: the project name row at 0, a separator at 1, and the
		// content at 2. Only the content row has vertical weight, so it takes all the extra
		// height.
		main.removeAll();
		GridBagLayout gbl = new GridBagLayout();
		main.setLayout(gbl);
		GridBagConstraints gblc = new GridBagConstraints();
		gblc.ipadx = 8;
		gblc.fill = GridBagConstraints.HORIZONTAL;
		gblc.weightx = 1;
		Border b = new EmptyBorder(8, 8, 8, 8);
		GridBagLayout pl = new GridBagLayout();
		// creating the project name
		final JPanel pprj = new JPanel(pl);
		pprj.setBorder(b);
		main.add(pprj);
		gblc.gridy = 0;
		gbl.setConstraints(pprj, gblc);

		final JSeparator sep1 = new JSeparator(JSeparator.HORIZONTAL);
		main.add(sep1);
		gblc.gridy++;
		gbl.setConstraints(sep1, gblc);

		final JPanel content = new JPanel(new GridLayout());
		content.setBorder(b);
		main.add(content);
		gblc.gridy++;
		gblc.fill = GridBagConstraints.BOTH;
		gblc.weighty = 1;
		gbl.setConstraints(content, gblc);
		// The same constraints object is reused for the inner name row, so fill, gridx, gridy and
		// weightx are reset for that layout.
		gblc.fill = GridBagConstraints.HORIZONTAL;

		JLabel l0 = new JLabel(Translator.translate("project") + ":");
		pprj.add(l0);
		gblc.gridx = 0;
		gblc.gridy = 0;
		gblc.weightx = 0;
		pl.setConstraints(l0, gblc);

		pprj.add(lProjectName);
		gblc.gridx = 1;
		gblc.weightx = 1;
		pl.setConstraints(lProjectName, gblc);

		return content;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		String cmd = e.getActionCommand();
		if (ABOUT.equals(cmd)) {
			showAboutDialog();
		}
		if (CHANGE_UI.equals(cmd)) {
			try {
				// The look-and-feel dialog is placed at the centre of this frame. After a change,
				// the frame and every registered popup menu are refreshed, because popups are not
				// in the frame's component tree.
				UIManager.LookAndFeelInfo result = SelectUIDialog.showDialog(parent, parent.getX() + parent.getWidth() / 2,
						parent.getY() + parent.getHeight() / 2);
				if (result != null) {
					UIManager.setLookAndFeel(result.getClassName());
					SwingUtilities.updateComponentTreeUI(parent);
					for (JPopupMenu popup : PopupListener.allPopups) {
						SwingUtilities.updateComponentTreeUI(popup);
					}
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
		if (GC_NAME.equals(cmd)) {
			gc();
			System.gc();
		}

		if (OPTIONS.equals(cmd)) {
			showOptions();
		}
	}

	/**
	 * Hook called before System.gc on the gc command.
	 */
	protected void gc() {
		// default: do nothing
	}
	
	/**
	 * Writes the project to projectFile. Each characteristic field is copied by hand into a new
	 * object, so any field not listed here is not saved. Each case is converted through
	 * createCaseType, and the case's climate data is attached as its data. On any exception the
	 * error is only logged, and the changed flag stays set, so saveIfChanged reports failure.
	 */
	private void saveData() {
		try {
			// Requires projectFile to be set; both Save paths set it before calling.
			getConfig().setLastSaveAsDir(projectFile.getParent());
			ObjectFactory of = new ObjectFactory();
			PostProjectType wpt = createProjectType();

			CharacteristicsType ct = of.createCharacteristicsType();
			wpt.setCharacteristics(ct);
			CharacteristicsType characteristics = project.getCharacteristics();
			ct.setProjectName(characteristics.getProjectName());
			ct.setProjectNumber(characteristics.getProjectNumber());
			ct.setCustomer(characteristics.getCustomer());
			ct.setContactPerson(characteristics.getContactPerson());
			ct.setAreaCode(characteristics.getAreaCode());
			ct.setStreet(characteristics.getStreet());
			ct.setPhone(characteristics.getPhone());
			ct.setFax(characteristics.getFax());
			ct.setEMail(characteristics.getEMail());
			ct.setEditor(characteristics.getEditor());
			ct.setDateOfProject(characteristics.getDateOfProject());
			ct.setRemarks(characteristics.getRemarks());

			CasesType cases = of.createCasesType();
			wpt.setCases(cases);

			for (PostData data : project.getData()) {
				DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> caseType = data.getCaseType();

				CT c = createCaseType(caseType);
				
				cases.getCase().add(c);
				DataType dt = of.createDataType();
				c.setData(dt);
				dt.getItem().addAll(data.getClimateData());
			}

			marshal(wpt, projectFile);
			project.resetHasProjectChanged();
			
			setTitle();
			getConfig().addProject(projectFile.getPath());
			updateLastUsedMenu();
		} catch (Exception ee) {
			logger.error(ee.getMessage(), ee);
		}
	}

	/**
	 * Replaces the current project with a native project file chosen by the user. The file's
	 * folder becomes both the next open folder and the next save folder.
	 */
	private void loadData() {
		if (!saveIfChanged()) {
			return;
		}
		JFileChooser fc = new JFileChooser(getConfig().getLastSaveAsDir());
		fc.setFileFilter(getConfig().getProjectFileFilter(defaultVersion().name()));

		if (fc.showOpenDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			if (file.exists()) {
				getConfig().setLastOpenDir(file.getParent());
				reLoadData(file);
				getConfig().setLastSaveAsDir(file.getParent());
			}
		}
	}

	/**
	 * Unmarshals the file on a background worker behind the glass pane and rebuilds the project in
	 * the done callback. projectFile, the title and the recent list change only when unmarshalling
	 * succeeded. A null file is ignored.
	 */
	private void reLoadData(final File file) {
	if( Objects.nonNull(file)) {
		//asynchronous
		logger.debug("reload data: {}", file);
		GlassPaneWorker<PostProjectType> worker = new GlassPaneWorker<PostProjectType>(glassPane) {
			@Override
			protected @Nullable PostProjectType doInBackground()  {
				logger.debug("reload data: unmarshalling {}", file);
				PostProjectType o;
				try {
					o= unmarshal(file);
				} catch (UnmarshalException e ) {
					// show message
					String message = String.format(Translator.translate("project.load.error.message"), file.getName(),  String.format(Translator.translate("project.file"), defaultVersion().fullVersion()));
					String title = Translator.translate("project.load.error.title");
					JOptionPane.showMessageDialog(JOptionPane.getRootFrame(), message, title,  JOptionPane.ERROR_MESSAGE);
					return null;
				} catch (JAXBException e1) {
					logger.error(e1.getMessage(), e1);
					return null;
				}
				return o;
			}

			@Override
			protected void customDone() {
				logger.debug("reload data done: {}", file);
				try {
					PostProjectType o = get();
					if (o != null) {
						createProjects(o);
						projectFile = file;
						setTitle();
						getConfig().addProject(projectFile.getPath());
						updateLastUsedMenu();
					}
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		};
		worker.execute();
	}
	}

	/**
	 * Replaces all cases with those from the loaded project. The tree model is detached during the
	 * rebuild and set again at the end, after which the tree is expanded and the first row
	 * selected.
	 */
	private void createProjects(PostProjectType postProjectType) {
		tree.setModel(null);
		project.deleteAllCases();
		updateProject(postProjectType);
		
		ObjectFactory of = new ObjectFactory();
		// The characteristics are copied into a new object and rebound to the name label.
		CharacteristicsType ct = new CharacteristicsType(postProjectType.getCharacteristics());
		project.setCharacteristicsType(ct);
		createBinding(ct);
		int nCase = 0;
		for (DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> item : postProjectType
				.getCases().getCase()) {
			// Stored cases may lack control parameters, time profiles or a first profile; each
			// missing level is created so the case start date always has a place.
			CT c = createCaseType(item);
			// stored data may come without control params
			ControlParamsType cpt = c.getControlParams();
			if (cpt == null) {
				cpt = of.createControlParamsType();
				c.setControlParams(cpt);
			}

			TimeProfilesType tpts = cpt.getTimeProfiles();
			if (tpts == null) {
				tpts = of.createTimeProfilesType();
				cpt.setTimeProfiles(tpts);
			}
			TimeProfileType tpt;
			if (tpts.getTimeProfile().isEmpty()) {
				tpt = of.createTimeProfileType();
				tpts.getTimeProfile().add(tpt);
			} else {
				tpt = tpts.getTimeProfile().get(0);
			}

			tpt.setDate(item.getStartDate());

			List<ClimateDataType> items = item.getData().getItem();
			project.addCase(c, null);
			// Assumes addCase appends, so the nCase-th data object belongs to the case just added.
			PostData d = project.getData().get(nCase++);
			d.setClimateData(items);
		}
		// Numbering of new cases continues after the loaded ones. With 4 loaded cases, the next
		// unnamed case is #5.
		PostProject.CASE_ID_TO_DISPLAY = nCase + 1;
		project.resetHasProjectChanged();
		
		tree.setModel(project.getTreeModel());
		Enumeration<TreePath> expanded = tree.getExpandedDescendants(tree.getPathForRow(0));
		expandTree(expanded, true);
		// expand tree node and select first child
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}
		tree.setSelectionPath(tree.getPathForRow(0));
	}

	protected abstract CT createCaseType(
			DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> caseType);

	/**
	 * Expands each path from the enumeration, whose elements may be TreePaths or tree nodes. With
	 * newAdded true it also expands the root's last child, so the root must have at least one
	 * child then, because getLastChild throws on a node without children.
	 */
	private void expandTree(Enumeration<?> expand, boolean newAdded) {
		if (expand != null) {
			while (expand.hasMoreElements()) {
				TreePath treePath = null;
				Object o = expand.nextElement();
				if (o instanceof TreePath) {
					treePath = (TreePath) o;
				} else if (o instanceof DefaultMutableTreeNode) {
					treePath = new TreePath(((DefaultMutableTreeNode) o).getPath());
				}
				tree.expandPath(treePath);
			}
		}

		if (newAdded) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) (((DefaultMutableTreeNode) tree.getModel().getRoot()))
					.getLastChild();
			TreePath path = new TreePath(node.getPath());
			tree.expandPath(path);
		}
	}

	/**
	 * Rebuilds the recent-projects submenu later on the event thread. It is disabled when the list
	 * is empty. Each item's action command is its path, which FileAction reads.
	 */
	private void updateLastUsedMenu() {
		SwingUtilities.invokeLater(() -> {
			lastUsed.removeAll();
			final Collection<String> list = getConfig().getRecentProjects();
			if (list.isEmpty()) {
				lastUsed.setEnabled(false);
			} else {
				lastUsed.setEnabled(true);
				for (String filePath : list) {
					Action action = new FileAction(filePath);
					JMenuItem item = new JMenuItem(action);
					item.setActionCommand(filePath);
					lastUsed.add(item);
				}
			}
		});
	}

	/**
	 * Puts the version title on the shared root frame used as the owner of option panes and file
	 * choosers, adding the project path once the project has a file.
	 */
	private void setTitle() {
		String title;
		if (projectFile != null) {
			title = defaultVersion().getTitle() + " - " + projectFile.getPath();
		} else {
			title = defaultVersion().getTitle();
		}
		JOptionPane.getRootFrame().setTitle(title);
	}

	@Override
	public void componentResized(final ComponentEvent e) {
		// Sizes the status bar to the component that sent the event.
		statusBar.setSize(e.getComponent().getSize());
	}

	@Override
	public void componentMoved(final ComponentEvent e) {
		// nothing
	}

	@Override
	public void componentShown(final ComponentEvent e) {
		// nothing
	}

	@Override
	public void componentHidden(final ComponentEvent e) {
		// nothing
	}

	/**
	 * Menu entry for one recent project. Its label is the file path, and a click replaces the
	 * current project with that file after the unsaved-changes check. A file that no longer exists
	 * is ignored.
	 */
	private class FileAction extends AbstractAction {
		private static final long serialVersionUID = 3806609929545000414L;

		private FileAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (saveIfChanged()) {
				final String fileName = e.getActionCommand();
				final File file = new File(fileName);
				if (file.exists()) {
					reLoadData(file);
				}
			}
		}
	}
}

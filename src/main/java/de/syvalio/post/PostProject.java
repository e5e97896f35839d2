package de.syvalio.post;

import de.syvalio.post.gui.CaseDialog;
import de.syvalio.post.gui.ClimateDialog;
import de.syvalio.post.gui.InputDialog;
import de.syvalio.post.gui.ProjectDialog;
import de.syvalio.post.gui.ResultsPane;
import de.syvalio.post.gui.listener.CaseSelectionListener;
import de.syvalio.post.gui.model.CaseTreeNode;
import de.syvalio.post.gui.model.CasesTreeModel;
import de.syvalio.post.util.Formats;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.types.wufi1d.CaseType;
import de.syvalio.types.wufi1d.CharacteristicsType;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.ControlParamsType;
import de.syvalio.types.wufi1d.DefaultCaseType;
import de.syvalio.types.wufi1d.LayerType;
import de.syvalio.types.wufi1d.MaterialType;
import de.syvalio.types.wufi1d.ObjectFactory;
import de.syvalio.types.wufi1d.ScalarType;
import de.syvalio.types.wufi1d.TimeProfileType;
import de.syvalio.types.wufi1d.TimeProfilesType;
import de.syvalio.util.ColorList;
import de.syvalio.util.DateUtil;

import java.awt.Color;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;

/**
 * Cases of one project. deleteActiveCase uses a root child's index directly as an index into data,
 * so data and the tree's root children must keep the same order.
 */
public abstract class PostProject<T extends PostData> implements TreeSelectionListener {

	private final List<T> data;

	private final CasesTreeModel treeModel;

	/**
	 * A concurrent queue allows listeners to be added or removed while events are being fired.
	 */
	private final Collection<CaseSelectionListener> listeners = new ConcurrentLinkedQueue<>();

	private final ColorList availableColors = new ColorList();

	private DefaultMutableTreeNode activeCaseNode;

	// storing the current project for the remaining dialogs
	private final ProjectDialog pd;

	/**
	 * These are static, so all projects share one factory and one name counter.
	 */
	public static ObjectFactory OBJECTFACTORY = new ObjectFactory();
	/**
	 * Number used for the next generated case name. It is reset to 1 when the cases are replaced,
	 * or when removeEmptyCases empties the project.
	 */
	public static int CASE_ID_TO_DISPLAY = 1;

	private CharacteristicsType characteristics;

	private CharacteristicsType characteristicsBackup;

	/**
	 * Creates the Project Tree Model. Call {@link #addCase(DefaultCaseType, String[])} to
	 * add a new case to the tree.
	 */
	public PostProject() {
		this.data = new ArrayList<>();
		// The project dialog is created before the tree model because the model receives it.
		pd = new ProjectDialog();
		JavaHelp.enableHelp(pd, "panel.project");
		treeModel = new CasesTreeModel(pd, this.getIcon());
	}

	protected abstract ImageIcon getIcon();

	public void addCaseSelectionListener(CaseSelectionListener listener) {
		this.listeners.add(listener);
	}

	public void removeCaseSelectionListener(CaseSelectionListener listener) {
		this.listeners.remove(listener);
	}

	private void fireContentChanged(Container newContent) {
		for (CaseSelectionListener listener : this.listeners) {
			listener.contentChanged(newContent);
		}
	}

	/**
	 * This adds a new empty case to the {@link CasesTreeModel}.
	 * 
	 * @see #addCase(DefaultCaseType, String[])
	 */
	public T createNewCase() {

		DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> ct = OBJECTFACTORY
				.createCaseType();
		ControlParamsType cpt = OBJECTFACTORY.createControlParamsType();
		ct.setControlParams(cpt);
		TimeProfilesType tpts = OBJECTFACTORY.createTimeProfilesType();
		cpt.setTimeProfiles(tpts);
		TimeProfileType tpt = OBJECTFACTORY.createTimeProfileType();
		// One time profile holding the initial date, so the start-date lookup in addCase finds
		// element 0.
		tpt.setDate(Formats.getDateFormat().format(DateUtil.getInitialDate()));
		tpts.getTimeProfile().add(tpt);
		// Post-increment: the name takes the current counter, then the counter advances. Example:
		// after "#1" and "#2" comes "#3".
		ct.setName("#" + CASE_ID_TO_DISPLAY++);
		return this.addCase(ct, null);
	}

	protected abstract T createData(DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> caseType);

	protected abstract InputDialog createInputDialog(T data);

	protected abstract ResultsPane createResultsPane(T data, String name, long startTime, Color color);

	/**
	 * Builds the dialogs and results pane, picks a colour, links the new case with all existing
	 * ones, then appends the data and the tree node. surfaceName may be null.
	 */
	public T addCase(DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> caseType, String[] surfaceName) {
		final T data = createData(caseType);
		DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> ct = data.getCaseType();

		InputDialog inputDialog = createInputDialog(data);
		JavaHelp.enableHelp(inputDialog, "panel.input");

		// default: use start time of initial conditions, if this fails use the initial date
		Date startDate;
		// A missing profile or an unparseable date falls back to the initial date.
		try {
			startDate = Formats.getDateFormat().parse(ct.getControlParams().getTimeProfiles().getTimeProfile().get(0).getDate());
		} catch (Exception e) {
			startDate = DateUtil.getInitialDate();
		}

		ClimateDialog climateDialog = new ClimateDialog(ct, surfaceName);
		JavaHelp.enableHelp(climateDialog, "panel.climate");

		// An explicit non-default colour is marked as used. Null or the default colour gets the
		// next colour from the list.
		Color seriesColor = ct.getColor();
		if (seriesColor != null && !CaseType.DEFAULT_COLOR.equals(seriesColor)) {
			availableColors.useColor(seriesColor);
		} else {
			// set first available color when color is null or default color
			seriesColor = availableColors.next();
		}
		ct.setColor(seriesColor);
		ResultsPane resultsPane = createResultsPane(data, ct.getName(), startDate.getTime(), seriesColor);
		JavaHelp.enableHelp(resultsPane, "panel.results");

		CaseDialog cd = new CaseDialog(ct);
		JavaHelp.enableHelp(cd, "panel.case");

		// add case so that other datas can be informed when this is a 'partner'
		for (PostData bd : this.data) {
			bd.addData(data);
			data.addData(bd);
		}

		this.data.add(data);
		DefaultMutableTreeNode node = this.treeModel.addCase(cd, ct, inputDialog, climateDialog, resultsPane);
		data.setTreeNode(node);
		return data;
	}

	public CasesTreeModel getTreeModel() {
		return this.treeModel;
	}

	public void setCharacteristicsType(CharacteristicsType characteristicsType) {
		this.characteristics = characteristicsType;
		// sets backup
		this.characteristicsBackup = new CharacteristicsType(characteristicsType);
		this.pd.setData(characteristicsType);
	}

	public CharacteristicsType getCharacteristics() {
		return this.characteristics;
	}

	/**
	 * Stops the calculation and detaches listeners and partner links. Tree node removal is
	 * deferred to the EDT, but the node reference is cleared at once; the captured local keeps it
	 * for the deferred task.
	 */
	private PostData deleteData(final PostData d) {
		d.abortCalculation();
		d.removeUpdateListeners();
		d.removeListeners();
		d.removeAllData();
		MutableTreeNode node = d.getTreeNode();
		// call in EDT
		SwingUtilities.invokeLater(() -> {
			if (node != null) {
				// only remove node from parent if it still has a parent
				if (node.getParent() != null) {
					this.treeModel.removeNodeFromParent(node);
				}
				// Children are removed from the last to the first so the remaining indices stay
				// valid.
				for (int i = node.getChildCount() - 1; i >= 0; i--) {
					node.remove(i);
				}
			}
		});
		d.setTreeNode(null);
		return d;
	}

	/**
	 * Replaces all cases with cases created from the given list.
	 *
	 * @param caseTypeList the list to set.
	 * @return the data of the new cases
	 */
	public List<T> setCaseType(List<? extends DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>>> caseTypeList) {
		this.deleteAllCases();
		CASE_ID_TO_DISPLAY = 1;
		availableColors.reset();
		for (DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> ct : caseTypeList) {
			if (StringUtils.isEmpty(ct.getName())) {
				ct.setName("#" + CASE_ID_TO_DISPLAY++);
			}
			// The component's name and description become the surface names, so every case needs a
			// component.
			this.addCase(ct, new String[] { ct.getComponent().getName(), ct.getComponent().getDescription() });
		}
		this.treeModel.reload();
		return data;
	}

	/**
	 * Listens to tree selection. If a CaseNode is selected the corresponding
	 * InputPanel is set as viewport view. Additionally it makes shure, that case
	 * nodes can only be collapsed using the handle symbol or the space key.
	 * 
	 * @param e
	 */
	@Override
	public void valueChanged(TreeSelectionEvent e) {

		Object src = e.getSource();

		if (!(src instanceof JTree))
			return;

		// set selected case
		final JTree tree = (JTree) src;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if (node == null)
			return;

		// A node with more than one child counts as the case node; otherwise its parent does.
		// Selecting the root leaves the active case unchanged.
		if (!node.isRoot()) {
			// if we have more than one child we have the case node
			if (node.getChildCount() > 1) {
				this.activeCaseNode = node;
			} else {
				// otherwise we have to go one node up
				this.activeCaseNode = (DefaultMutableTreeNode) node.getParent();
			}
		}

		Object nodeInfo = node.getUserObject();
		if (nodeInfo instanceof CaseTreeNode) {
			final CaseTreeNode ctn = (CaseTreeNode) nodeInfo;
			// display input panel as viewport content
			Container c = ctn.getDialog();
			// A case node without a dialog only redirects the selection: to its first child, or to
			// its parent when the lead path already ends at that child. setSelectionPath fires
			// this listener again.
			if (c != null) {
				// ensure new content is set into viewport within EDT
				SwingUtilities.invokeLater(() -> fireContentChanged(c));
			} else {
				DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getFirstChild();
				if (firstChild == null) {
					return;
				}

				TreePath p = tree.getLeadSelectionPath();
				if (p == null) {
					return;
				}

				// don't allow expanding of nodes without button click
				if (firstChild.equals(p.getLastPathComponent())) {
					node = (DefaultMutableTreeNode) node.getParent();
				} else {
					node = firstChild;
				}

				if (node == null) {
					return;
				}

				TreePath tp = new TreePath(node.getPath());
				tree.setSelectionPath(tp);
			}
		}
	}

	public void removeEmptyCases(boolean reload) {
		// create a new list as a shallow copy of all data and remove the new data from
		// it while iterating over all elements to prevent concurrent modifications in
		// data
		long count = new ArrayList<>(data).stream().filter(d -> !d.isClimateAssigned()).map(this::deleteData).peek(d -> data.forEach(dd -> dd.removeData(d))).map(data::remove).count();
		// Names and colours restart only when this call has emptied the project.
		if (count > 0 && data.isEmpty()) {
			availableColors.reset();
			CASE_ID_TO_DISPLAY = 1;
		}
		if (reload) {
			this.treeModel.reload();
		}
	}

	/**
	 * Runs deleteData on every case but keeps the cases in data.
	 */
	public void abortCalculation() {
		for (PostData d : this.data) {
			deleteData(d);
		}
	}

	public void deleteActiveCase() {
		if (activeCaseNode == null) {
			return;
		}

		// Is -1 when the active node is not a direct child of the root.
		int index = ((TreeNode) this.treeModel.getRoot()).getIndex(activeCaseNode);

		if (index < 0) {
			return;
		}

		T d = this.data.get(index);
		deleteData(d);
		this.data.remove(d);

		for (PostData dd : this.data) {
			dd.removeData(d);
		}

		this.treeModel.reload();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<T> getData() {
		return data;
	}

	public void deleteAllCases() {
		for (int i = data.size() - 1; i >= 0; i--) {
			PostData d = data.get(i);
			deleteData(d);

		}
		data.clear();
		this.treeModel.removeAllCases();
	}

	public boolean hasProjectChanged() {
		// Every case is queried. The non-short-circuit |= still calls hasProjectChanged on each
		// one.
		boolean changed = characteristics != null && !characteristics.equals(characteristicsBackup);

		for (PostData d : data) {
			changed |= d.hasProjectChanged();
		}

		return changed;
	}

	public void resetHasProjectChanged() {
		characteristicsBackup = new CharacteristicsType(characteristics);

		for (PostData d : data) {
			d.resetHasProjectChanged();
		}
	}
}

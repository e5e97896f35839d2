package de.syvalio.post;

import de.syvalio.post.wufi1d.Updateable;
import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.types.wufi1d.ComponentType;
import de.syvalio.types.wufi1d.DefaultCaseType;
import de.syvalio.types.wufi1d.LayerType;
import de.syvalio.types.wufi1d.MaterialType;
import de.syvalio.types.wufi1d.ScalarType;

import java.util.List;

import javax.swing.tree.MutableTreeNode;

/**
 * Data of one case. Cases are linked to each other through addData and removeData, and each case
 * knows the tree node that shows it.
 */
public interface PostData extends Updateable {

	public abstract void setClimateData(List<ClimateDataType> climateData);

	public abstract List<ClimateDataType> getClimateData();

	/**
	 * PostProject.removeEmptyCases deletes every case for which this returns false.
	 */
	public abstract boolean isClimateAssigned();

	/**
	 * Null after the case has been deleted.
	 */
	public abstract MutableTreeNode getTreeNode();

	public abstract void setTreeNode(MutableTreeNode node);

	public abstract void addData(PostData data);

	public abstract void removeData(PostData data);

	public abstract void removeAllData();

	public abstract DefaultCaseType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>, ComponentType<ScalarType, MaterialType<ScalarType>, LayerType<ScalarType, MaterialType<ScalarType>>>> getCaseType();

	public abstract void abortCalculation();

	public abstract void removeListeners();

	/**
	 * Returns the <code>true</code> if anything of the project's data has changed
	 * like dataType, interface, color, name etc. But not changes in input data like
	 * climate.
	 *
	 * @return <code>true</code> if the project and its data has changed,
	 *         <code>false</code> otherwise
	 * @see #resetHasProjectChanged()
	 */
	public boolean hasProjectChanged();

	/**
	 * Called to reset the change control. Every changeProperty is set to it's
	 * defined base.
	 *
	 * @see #hasProjectChanged()
	 */
	public void resetHasProjectChanged();

}

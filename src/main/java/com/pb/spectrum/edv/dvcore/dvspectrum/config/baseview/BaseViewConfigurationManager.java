/*
 * Declares the operations for storing, editing, listing and resolving base views, plus lookups of
 * their dependent stores and resources. The @RemoteManager annotation names the bean
 * EDV.BaseViewConfigurationManager, a Configuration node filter, point-to-point messaging and
 * async set to false. Every operation declares BaseViewException as its only checked failure.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.baseview;

import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewConfiguration;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.BaseViewInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;

import java.util.List;

/**
 * This interface defines how base views are managed by the 'BaseViewConfigurationManager'.
 */
@RemoteManager(
		beanName = "EDV.BaseViewConfigurationManager",
		nodeType = NodeFilter.Configuration,
		destinationType = MessageType.PointToPoint,
		async = false)
public interface BaseViewConfigurationManager {

	void addBaseView(BaseViewConfiguration baseViewConfiguration) throws BaseViewException;

	/**
	 * Takes the view's name first and its new configuration as JSON second.
	 */
	void modifyBaseView(String baseViewName, String baseViewConfigurationAsJSON) throws BaseViewException;

	void deleteBaseView(String baseViewName) throws BaseViewException;

	/**
	 * Looks a view up by name alone; the four-argument overload below builds one from JSON
	 * metadata and source info instead.
	 */
	BaseView getBaseView(String baseViewName) throws BaseViewException;

	List<BaseViewInfo> listAllBaseViews() throws BaseViewException;

	List<BaseViewInfo> listBaseViews(String type) throws BaseViewException;

	/**
	 * The flag decides whether system models are included in the returned names.
	 */
	List<String> listAllBaseViewNames(boolean includeSystemModels) throws BaseViewException;

	List<String> listBaseViewNames(String type) throws BaseViewException;

	List<BaseViewTableInfo> listAllTableInfo(String baseViewName) throws BaseViewException;

	List<? extends EntityItemColumn> listAllColumns(String baseViewName, String tableName) throws BaseViewException;

	/**
	 * Returns related virtual data stores as plain strings, whereas findRelatedResources returns
	 * DependentResourceInfo objects for a base view.
	 */
	List<String> findRelatedVirtualDataStores(String modelName) throws BaseViewException;

	/**
	 * Parses the configuration from its JSON form.
	 */
	BaseViewConfiguration getBaseViewConfiguration(String baseViewType, String baseViewConfigurationAsJSON) throws BaseViewException;

	/**
	 * Reports existence as a boolean rather than returning the view or throwing when it is absent.
	 */
	boolean findBaseView(String baseViewName) throws BaseViewException;

	/**
	 * Overload of getBaseView that builds the view from its metadata and source info given as JSON.
	 */
	BaseView getBaseView(String baseViewType, String baseViewName, String baseViewMetaDataAsJSON, String sourceInfoAsJSON) throws BaseViewException;

	void checkPermissions(String baseViewName, ProductSecurityPermission permission) throws BaseViewException;

	void createControlledEntity(BaseView baseView) throws BaseViewException;

	List<DependentResourceInfo> findRelatedResources(String baseViewName) throws BaseViewException;

	/**
	 * Resolves a column, addressed by physical model, entity and column name, to an id string.
	 */
	String getColumnIdForDiscoveredColumn(String physicalModelName, String entityName, String columnName) throws BaseViewException;

}

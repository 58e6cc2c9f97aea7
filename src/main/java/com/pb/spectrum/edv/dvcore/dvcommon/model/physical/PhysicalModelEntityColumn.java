/*
 * Mutable bean persisted as a graph node under the column label and keyed by idColumn. Three flags
 * (primaryKey, searchable and updatable) are primitives that default to false. The autoIncremented
 * and currency flags and the size fields are wrappers that stay null until set. A new column
 * therefore claims to be no key, not searchable and not updatable, yet reports those other
 * properties as unknown. It stores runtimeType and spectrumType side by side without linking them.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.physical;

import com.pb.spectrum.api.persistence.GraphEntity;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.PersistenceConstants;

import java.util.Map;

/**
 * A column of a stored base view table. Keyed by "model.entity.column".
 */
@GraphEntity(label = PersistenceConstants.PHYSICAL_MODEL_COLUMN_LABEL, key = "idColumn")
public class PhysicalModelEntityColumn {

    /**
     * The annotation refers to this field by the string "idColumn", so a rename must change both.
     */
    private String idColumn;

    private String name;

    private String nameInSource;

    private String modelName;

    private Map<String, String> annotations;

    /**
     * Null means unset; getAutoIncremented returns the Boolean as is, so an if test on it throws
     * NullPointerException while it is unset.
     */
    private Boolean autoIncremented;

    /**
     * This field and length, precision, radix and scale are Integer and stay null until set;
     * unboxing an unset one into int throws NullPointerException.
     */
    private Integer charOctetLength;

    private Map<String, String> columnProperties;

    private Boolean currency;

    private String defaultValue;

    private String nativeType;

    private Integer length;

    private String nullType;

    /**
     * Ties the column to its table by name only; this class checks it against no
     * PhysicalModelEntity.
     */
    private String parentEntityName;

    private String parentEntityNameInSource;

    private Integer precision;

    /**
     * Primitive, so it cannot say unknown: a column never given this value reads as not part of
     * the key.
     */
    private boolean primaryKey;

    private Integer radix;

    /**
     * Setting this leaves spectrumType unchanged; the two are stored independently.
     */
    private String runtimeType;

    private Integer scale;

    private boolean searchable;

    private boolean updatable;

    /**
     * DataVirtualizationProviderIntegrator.getSpectrumTypeForRuntimeType gives a value for this
     * from runtimeType. For example, "timestamp" becomes "datetime" and "varbinary" becomes
     * "bytearray", while null or an unlisted type such as "clob" becomes "string"; this class does
     * not call it.
     */
    private String spectrumType;

    public PhysicalModelEntityColumn() {
    }

    public String getIdColumn() {
        return idColumn;
    }

    public void setIdColumn(String idColumn) {
        this.idColumn = idColumn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameInSource() {
        return nameInSource;
    }

    public void setNameInSource(String nameInSource) {
        this.nameInSource = nameInSource;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public Map<String, String> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(Map<String, String> annotations) {
        this.annotations = annotations;
    }

    public Boolean getAutoIncremented() {
        return autoIncremented;
    }

    public void setAutoIncremented(Boolean autoIncremented) {
        this.autoIncremented = autoIncremented;
    }

    public Integer getCharOctetLength() {
        return charOctetLength;
    }

    public void setCharOctetLength(Integer charOctetLength) {
        this.charOctetLength = charOctetLength;
    }

    public Map<String, String> getColumnProperties() {
        return columnProperties;
    }

    public void setColumnProperties(Map<String, String> columnProperties) {
        this.columnProperties = columnProperties;
    }

    public Boolean getCurrency() {
        return currency;
    }

    public void setCurrency(Boolean currency) {
        this.currency = currency;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getNativeType() {
        return nativeType;
    }

    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getNullType() {
        return nullType;
    }

    public void setNullType(String nullType) {
        this.nullType = nullType;
    }

    public String getParentEntityName() {
        return parentEntityName;
    }

    public void setParentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    public String getParentEntityNameInSource() {
        return parentEntityNameInSource;
    }

    public void setParentEntityNameInSource(String parentEntityNameInSource) {
        this.parentEntityNameInSource = parentEntityNameInSource;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    /**
     * Named isPrimaryKey, as usual for a primitive boolean, unlike getAutoIncremented and
     * getCurrency, which return Boolean.
     */
    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Integer getRadix() {
        return radix;
    }

    public void setRadix(Integer radix) {
        this.radix = radix;
    }

    public String getRuntimeType() {
        return runtimeType;
    }

    public void setRuntimeType(String runtimeType) {
        this.runtimeType = runtimeType;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public String getSpectrumType() {
        return spectrumType;
    }

    public void setSpectrumType(String spectrumType) {
        this.spectrumType = spectrumType;
    }
}

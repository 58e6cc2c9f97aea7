package com.pb.spectrum.api.metadata.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pb.spectrum.api.metadata.model.entity.EntityItemColumn;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's column metadata: one column of a table or view, its types,
 * sizes and flags. getName and getColumnName read the same field.
 */
public class EntityItemColumnMetadata implements EntityItemColumn {

    private String name;
    private String nameInSource;
    private Map<String, String> annotations;
    private Boolean autoIncremented;
    private Integer charOctetLength;
    private final Map<String, String> columnProperties = new LinkedHashMap<>();
    private Boolean currency;
    private String defaultValue;
    private String nativeType;
    private Integer length;
    private String nullType;
    private Integer precision;
    private boolean primaryKey;
    private Integer radix;
    private String runtimeType;
    private Integer scale;
    private boolean searchable;
    private boolean updatable;
    private String spectrumType;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Same as {@link #getName()}. */
    @JsonIgnore
    public String getColumnName() {
        return name;
    }

    /** Same as {@link #setName(String)}. */
    @JsonIgnore
    public void setColumnName(String columnName) {
        this.name = columnName;
    }

    public String getNameInSource() {
        return nameInSource;
    }

    public void setNameInSource(String nameInSource) {
        this.nameInSource = nameInSource;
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

    public void addColumnProperty(String key, String value) {
        columnProperties.put(key, value);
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

    /** "NULLABLE", "NO_NULLS" or "UNKNOWN". */
    public String getNullType() {
        return nullType;
    }

    public void setNullType(String nullType) {
        this.nullType = nullType;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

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

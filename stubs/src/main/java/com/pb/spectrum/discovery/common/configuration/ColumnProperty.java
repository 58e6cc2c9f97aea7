package com.pb.spectrum.discovery.common.configuration;

/**
 * Stand-in for the host platform's discovered column properties: the column's types and sizes.
 */
public class ColumnProperty extends EntityProperties {

    private String runtimeType;
    private String nativeType;
    private Integer precision;
    private Integer radix;
    private Integer scale;
    private String spectrumDataType;

    public String getRuntimeType() {
        return runtimeType;
    }

    public void setRuntimeType(String runtimeType) {
        this.runtimeType = runtimeType;
    }

    public String getNativeType() {
        return nativeType;
    }

    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    public Integer getRadix() {
        return radix;
    }

    public void setRadix(Integer radix) {
        this.radix = radix;
    }

    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public String getSpectrumDataType() {
        return spectrumDataType;
    }

    public void setSpectrumDataType(String spectrumDataType) {
        this.spectrumDataType = spectrumDataType;
    }
}

package com.pb.spectrum.edv.dvcore.dvspectrum.config;

/**
 * Error codes of the configuration module, grouped by area. The constant name is the error code
 * and {@code getDetail()} gives its English message; a detail with {@code %s} is a format
 * filled by the caller (usually with a model or data source name).
 */
public final class DVSpectrumErrorCodes {

    private DVSpectrumErrorCodes() {
    }

    /**
     * Errors of the configuration provider used by the query engine.
     */
    public enum Api {
        SDF_CFG_API_001("The view of model '%s' could not be built."),
        SDF_CFG_API_003("Model store '%s' could not be found."),
        SDF_CFG_API_005("The model stores could not be listed."),
        SDF_CFG_API_NO_MAPPING_EXISTS("Logical model '%s' has no model mapping."),
        SDF_CFG_API_SELECTED_MAPPING_DOES_NOT_EXIST("The selected model mapping of logical model '%s' does not exist.");

        private final String detail;

        Api(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Errors of base view handling.
     */
    public enum BaseView {
        SDF_CFG_BV_013("The base view configuration could not be read."),
        SDF_CFG_BV_015("Base view '%s' could not be built."),
        SDF_CFG_BV_019("Access to the base view was denied.");

        private final String detail;

        BaseView(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Errors of physical model (stored base view) handling.
     */
    public enum PhysicalModelErrorCodes {
        SDF_CFG_PM_ALREADY_EXISTS("Physical model '%s' already exists."),
        SDF_CFG_PM_NOT_FOUND("Physical model '%s' was not found."),
        SDF_CFG_PM_SYS_GENERATED("A system-generated physical model cannot be modified."),
        SDF_CFG_PM_ACCESS_DENIED_CREATE("Access denied: you may not create base views."),
        SDF_CFG_PM_ACCESS_DENIED_READ("Access denied: you may not read base view '%s'."),
        SDF_CFG_PM_ACCESS_DENIED_WRITE("Access denied: you may not modify base view '%s'."),
        SDF_CFG_PM_ACCESS_DENIED_DELETE("Access denied: you may not delete base view '%s'."),
        SDF_CFG_PM_BAD_CFG("The configuration of base view '%s' is not valid: the view and data source names must not be blank."),
        SDF_CFG_PM_CFG_ERR("The configuration given does not belong to base view '%s'."),
        SDF_CFG_PM_NO_RELATION("The column is not related to a discovered column.");

        private final String detail;

        PhysicalModelErrorCodes(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Errors of data source browsing.
     */
    public enum DataSource {
        SDF_CFG_DS_012("The metadata of data source '%s' could not be read.");

        private final String detail;

        DataSource(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Errors shared by physical and logical models (their names share one space).
     */
    public enum ModelErrorCodes {
        SDF_CFG_MODEL_001("A logical model named '%s' already exists."),
        SDF_CFG_MODEL_002("A base view named '%s' already exists.");

        private final String detail;

        ModelErrorCodes(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Errors of model mapping handling.
     */
    public enum ModelMappingErrorCodes {
        SDF_CFG_MM_ENTITY_FETCH_FAILURE("The source tables of the model mapping could not be read."),
        // Formatted with the mapping name, then the logical model name.
        SDF_CFG_MM_NOT_FOUND("Model mapping '%s' of logical model '%s' was not found.");

        private final String detail;

        ModelMappingErrorCodes(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }

    /**
     * Errors of logical model handling.
     */
    public enum LogicalModelErrorCodes {
        SDF_CFG_LM_ALREADY_EXISTS("Logical model '%s' already exists."),
        SDF_CFG_LM_NOT_FOUND("Logical model '%s' was not found."),
        SDF_CFG_LM_ACCESS_DENIED_CREATE("Access denied: you may not create logical model '%s'."),
        SDF_CFG_LM_ACCESS_DENIED_READ("Access denied: you may not read logical model '%s'."),
        SDF_CFG_LM_ACCESS_DENIED_WRITE("Access denied: you may not modify logical model '%s'."),
        SDF_CFG_LM_ACCESS_DENIED_DELETE("Access denied: you may not delete logical model '%s'."),
        SDF_CFG_LM_CFG_ERR("The configuration of logical model '%s' is not valid."),
        // Formatted with the mapping name, then the logical model name.
        SDF_CFG_LM_MAPPING_NOT_FOUND("Model mapping '%s' does not belong to logical model '%s'.");

        private final String detail;

        LogicalModelErrorCodes(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }
}

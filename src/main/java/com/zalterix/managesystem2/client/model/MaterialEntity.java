/*
 * Plain mutable bean holding a material's id, name, code and type strings plus a checked flag.
 * Each field is read and written only through its own getter and setter, with no validation, so
 * the strings stay null until set.
 */
package com.zalterix.managesystem2.client.model;

/**
 * A material in the advertising-apply picker, with its checked state in the list.
 */
public class MaterialEntity {
    private String materialId;
    private String materialName;
    private String materialCode;
    private String materialType;
    /**
     * False on a new entity, so a material starts unchecked until setChecked(true) is called.
     */
    private boolean checked;

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

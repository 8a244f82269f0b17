/*
 * Plain mutable bean holding an employee's id, name and company plus a checked flag. Each field is
 * read and written only through its own getter and setter, with no validation, so any string stays
 * null until set.
 */
package com.zalterix.managesystem2.client.model;

/**
 * An employee in the check-person picker, with its checked state in the list.
 */
public class CheckedPersonEntity {
    private String employeeId;
    private String employeeName;
    private String companyName;
    /**
     * False on a new entity, so an employee starts unchecked until setChecked(true) is called.
     */
    private boolean checked;

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

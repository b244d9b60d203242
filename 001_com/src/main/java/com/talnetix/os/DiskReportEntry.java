package com.talnetix.os;

/**
 * One "attribute,value" line of a disk report, e.g. "Health check" and "pass".
 */
public class DiskReportEntry
{
    private String attribute;
    private String value;

    public DiskReportEntry(String attribute, String value)
    {
        this.attribute = attribute;
        this.value = value;
    }

    public String getAttribute()
    {
        return attribute;
    }

    public String getValue()
    {
        return value;
    }

    public String toString()
    {
        return attribute + "," + value;
    }
}

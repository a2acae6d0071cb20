package es.renvara.android.amysql.db.model;

/**
 * This class is a simple data transport object that encapsulates
 * information about a column type. This information includes
 * the JDBC type name, the Java
 * class that JDBC maps the type to, and a flag indicating whether
 * the type requires or allows a length specification (e.g. VARCHAR,
 * CHAR, INTEGER)
 *
 */
public class ColumnType
{
    private String jdbcTypeName;
    private Class javaClass; 
    private boolean lengthRequired;
    
    
    public ColumnType(String jdbcTypeName, Class javaClass, boolean lengthRequired) {
        this.jdbcTypeName = jdbcTypeName;
        this.javaClass = javaClass;
        this.lengthRequired = lengthRequired;
    }

    
    public String getJdbcTypeName() {
        return jdbcTypeName;
    }
    public void setJdbcTypeName(String jdbcTypeName) {
        this.jdbcTypeName = jdbcTypeName;
    }


    public Class getJavaClass() {
        return javaClass;
    }

    
    public void setJavaClass(Class javaClass) {
        this.javaClass = javaClass;
    }


    public boolean isLengthRequired() {
        return lengthRequired;
    }

    
    public void setLengthRequired(boolean lengthRequired) {
        this.lengthRequired = lengthRequired;
    }

}

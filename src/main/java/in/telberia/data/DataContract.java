/*
 * Defines the names of the local SQLite tables and their columns as string constants. CommonEntry
 * adds SQL fragments for building CREATE TABLE statements by concatenation. Each nested entry
 * class groups one table's name with its columns and inherits the _ID and _COUNT names through
 * BaseColumns. Nothing here runs SQL; it only supplies shared spellings so that table creation and
 * queries agree.
 */
package in.telberia.data;

import android.provider.BaseColumns;

/**
 * Class to store the table entry and columns of those table
 */
public class DataContract {

    /**
     * The private constructor blocks instantiation. The nested classes are abstract for the same
     * reason and are used only for their static fields.
     */
    private DataContract() {
        // never
    }

    // As table n columns are distributed in multiple classes, so just made one class to store each subclass which is container for tables and columns
    public abstract static class CommonEntry implements BaseColumns {
        /**
         * Each fragment carries its own padding spaces so fragments can be joined directly. For
         * example, CREATE_TABLE + "docs" + " (" + _ID + INTEGER_PRIMARY_KEY + COMMA_SEP + "name" +
         * TEXT + ")" produces valid SQL.
         */
        public static final String CREATE_TABLE = "CREATE TABLE ";
        /**
         * In SQLite, AUTOINCREMENT stops the ids of deleted rows from being reused for new rows.
         */
        public static final String INTEGER_PRIMARY_KEY = " INTEGER PRIMARY KEY AUTOINCREMENT ";
        public static final String TEXT = " TEXT ";
        public static final String INTEGER = " INTEGER ";
        public static final String COMMA_SEP = " , ";
    }



    /**
     * Uses a two-column key and value layout, so any number of named values fit in this table
     * without schema changes.
     */
    public abstract static class LoginEntry implements BaseColumns {
        public static final String TABLE_LOGIN= "login";
        public static final String COL_KEY  = "key";
        public static final String COL_VALUE  = "value";
    }

    /**
     * Column names such as recno and patid repeat across tables, which is fine because column
     * names only need to be unique within one table. Each TABLE_ value, however, must be unique.
     */
    public abstract static class MessageEntry implements BaseColumns {
        public static final String TABLE_MSG= "msg";
        public static final String COL_RECNO  = "recno";
        public static final String COL_UPDATEDATE  = "updateddate";
        public static final String COL_OPERATION  = "operation";
        public static final String COL_OPID  = "opid";
        public static final String COL_PATID  = "patid";
        public static final String COL_SENTON  = "senton";
        public static final String COL_ALERTTXT  = "alerttxt";
        public static final String COL_ALERTMETHOD  = "alertmethod";
    }

    /**
     * Changing any of these values changes the name used in SQL. Tables already created on a
     * device under the old name would then no longer match the queries.
     */
    public abstract static class QAListEntry implements BaseColumns {
        public static final String TABLE_QALIST= "qalist";
        public static final String COL_RECNO  = "recno";
        public static final String COL_CUSTID  = "custid";
        public static final String COL_PATID  = "patid";
        public static final String COL_DOCID  = "docid";
        public static final String COL_QTITLE  = "qtitle";
        public static final String COL_QDESC  = "qdesc";
        public static final String COL_ASKRFEED  = "askrfeed";
        public static final String COL_CREATED  = "created";
        public static final String COL_MODIFIED  = "modified";
        public static final String COL_DOCREADSTATUS  = "docreadstatus";
        public static final String COL_ISCOMPLETED  = "iscompleted";
    }

    public abstract static class DocsEntry implements BaseColumns {
        public static final String TABLE_DOCS= "docs";
        public static final String COL_DOCID  = "docid";
        public static final String COL_NAME  = "name";
    }

    public abstract static class QAViewEntry implements BaseColumns {
        public static final String TABLE_QAVIEW= "qaview";
        public static final String COL_RECNO  = "recno";
        public static final String COL_QAID  = "qaid";
        public static final String COL_DISPNAME  = "dispname";
        public static final String COL_SENTON  = "senton";
        public static final String COL_SENTMSG  = "sentmsg";
        public static final String COL_READSTATUS  = "readstatus";
    }

    public abstract static class HSpecEntry implements BaseColumns {
        public static final String TABLE_HSPEC= "speciality";
        public static final String COL_RECNO  = "recno";
        public static final String COL_TITLE  = "title";
        public static final String COL_DESC  = "description";
        /**
         * Unlike the other columns, this name is mixed case. SQLite matches column names
         * case-insensitively, so queries find it in any casing.
         */
        public static final String COL_ABOUT = "AboutSpeciality";
    }

    public abstract static class HInfoEntry implements BaseColumns {
        public static final String TABLE_HINFO= "hinfo";
        public static final String COL_INFOID  = "infoid";
        public static final String COL_DATA  = "data";
    }

    public abstract static class AptDocSpecEntry implements BaseColumns {
        public static final String TABLE_APTSPECDOC= "specdoc";
        public static final String COL_RECNO  = "recno";
        public static final String COL_DISPNAME  = "dispname";
    }

    public abstract static class AptListEntry implements BaseColumns {
        public static final String TABLE_APTLIST= "aptlist";
        public static final String COL_DISPNAME  = "dispname";
        public static final String COL_APPDATE  = "appdate";
        public static final String COL_APPTIME  = "apptime";
        public static final String COL_APPTYPE = "apptype";
    }

    public abstract static class AptLocEntry implements BaseColumns {
        public static final String TABLE_APTLOC= "aptloc";
        public static final String COL_RECNO  = "recno";
        public static final String COL_LOCATIONNAME  = "locationname";
    }

    public abstract static class DOCSCHED implements BaseColumns {
        public static final String TABLE_DOCSCHED= "doc_sched";
        public static final String COL_KEYNO= "keyno";
        public static final String COL_SLOTS= "slots";
    }
}

/*
 * Holds the table and column names that DatabaseHelper uses to build its schema and that
 * TempSavePicturePathDAO uses in selections and ContentValues. Each table is a nested interface
 * with a NAME constant and a Columns class, and because Columns implements BaseColumns it also
 * carries _ID, the _id column that DatabaseHelper declares in every table and deleteUsingId
 * matches on.
 */
package com.cmcc.datiba.database;

import android.provider.BaseColumns;

public class DatabaseTable {

    public static final String SCHEME = "content://";
    public static final String PROVIDER = "com.cmcc.datiba.sqlite.provider";

    public interface XmlPagerTable {
        String NAME = "XmlPager";

        /**
         * SQL uses the strings, not the constant names, so XML_PAGER maps to the column XmlPaper;
         * changing a string breaks existing databases unless DATABASE_VERSION is raised so the
         * tables are rebuilt.
         */
        final class Columns implements BaseColumns {
            public static final String PR_CODE = "PrCode";
            public static final String XML_PAGER = "XmlPaper";
        }
    }

    public interface TempSavePicturePathTable {
        String NAME = "TempSavePicturePath";

        final class Columns implements BaseColumns {
            public static final String SAMPLE_CODE = "SampleCode";
            public static final String PICTURE_PAHT = "PicturePath";
        }
    }

    public interface QuestionnaireTable {
        String NAME = "Questionnaire";

        /**
         * Questionnaire and DataSign both use prcode, type and u_id as column strings, but prcode
         * is the primary key only in Questionnaire.
         */
        final class Columns implements BaseColumns {
            public static final String PR_CODE = "prcode";
            public static final String TYPE = "type";
            public static final String TITLE = "title";
            public static final String BEGIN_WORDS = "begin_words";
            public static final String END_WORDS = "end_words";
            public static final String MAX_COUNT = "max_count";
            public static final String ANSWER_COUNT = "answer_count";
            public static final String DISCRIPTION = "discription";
            public static final String CREATE_TIME = "create_time";
            public static final String END_TIME = "end_time";
            public static final String FINISH_QUOTA_CONTENT = "finish_quota_content";
            public static final String FINISH_ERROR_CONTENT = "finish_error_content";
            public static final String IS_CHONG_FU_DA_TI = "is_chong_fu_da_ti";
            public static final String LOGO_NAME = "logo_name";
            public static final String U_ID = "u_id";
        }
    }

    public interface DataSignTable {
        String NAME = "DataSign";

        final class Columns implements BaseColumns {
            public static final String IS_NEW = "is_new";
            public static final String PR_CODE = "prcode";
            public static final String TYPE = "type";
            public static final String U_ID = "u_id";
        }
    }
}

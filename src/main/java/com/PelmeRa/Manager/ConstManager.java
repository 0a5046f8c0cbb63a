/*
 * Holds the string constants that the app's data code shares: database directory and file names,
 * table and column names, base addresses for remote dictation audio, and an indexed list of
 * mock-test audio archive addresses. The constants are grouped into nested interfaces by study
 * feature (two dictation sets, study schedule, mock test), and callers reach them as
 * ConstManager.Dictation.TABLE_TITLE and the like. No group holds state or logic; each one only
 * fixes the names that database and download code elsewhere must agree on.
 */
package com.PelmeRa.Manager;

/**
 * Every field declared in an interface is implicitly public, static and final, so each constant
 * below is a compile-time value shared by all callers.
 */
public interface ConstManager {
    /**
     * Names for the first dictation set; it shares its database file with Dictation1 and differs
     * only in table names and audio base paths.
     */
    public interface Dictation {
        /**
         * This is the app-private databases directory that Android uses for this package; it ends
         * with a slash, so DB_PATH + DB_NAME gives the full file path.
         */
        public static final String DB_PATH = "/data/data/com.PelmeRa.ETSbook/databases/";
        public static final String DB_NAME = "dictation.sqlite";

        /**
         * Two tables are kept in the same database file: one holds titles and the other holds
         * dictation items.
         */
        public static final String TABLE_TITLE = "T_Title";
        public static final String TABLE_DICTATION = "T_Dictation";

        /**
         * Base addresses for Parts 1 to 4; they carry no trailing slash, so any file name appended
         * to them needs its own separator.
         */
        public static final String PART1_MP3_PATH = "http://www.media-host.example/mobile/ETS_TOEIC/dictation/Part1";
        public static final String PART2_MP3_PATH = "http://www.media-host.example/mobile/ETS_TOEIC/dictation/Part2";
        public static final String PART3_MP3_PATH = "http://www.media-host.example/mobile/ETS_TOEIC/dictation/Part3";
        public static final String PART4_MP3_PATH = "http://www.media-host.example/mobile/ETS_TOEIC/dictation/Part4";

        /**
         * Column names used when querying T_Dictation and T_Title; they must match the schema of
         * the bundled database file exactly, including case such as Q_num.
         */
        public static final String COL_DICTATION_ID = "DictationID";
        public static final String COL_PART = "Part";
        public static final String COL_Q_NUM = "Q_num";
        public static final String COL_AUDIO_NAME = "Audio_name";
        public static final String COL_ANSWER = "Answer";
        public static final String COL_TITLE = "Title";
        public static final String COL_QUESTION = "Question";
        public static final String COL_EX = "Ex";
        /**
         * rowid is SQLite's implicit row identifier, so it can be selected even when no table
         * declares it.
         */
        public static final String COL_ROWID = "rowid";

    }

    /**
     * Second dictation set: it uses the same database file as Dictation, so both sets' tables
     * coexist in one file.
     */
    public interface Dictation1 {
        public static final String DB_PATH = "/data/data/com.PelmeRa.ETSbook/databases/";
        public static final String DB_NAME = "dictation.sqlite";

        /**
         * The table names carry a trailing 1, which keeps them apart from the Dictation tables in
         * the shared file.
         */
        public static final String TABLE_TITLE = "T_Title1";
        public static final String TABLE_DICTATION = "T_Dictation1";

        /**
         * These point at a dictation_new directory rather than the dictation directory that the
         * first set uses.
         */
        public static final String PART1_MP3_PATH = "http://www.media-host.example/mobile/ETS_TOEIC/dictation_new/Part1";
        public static final String PART2_MP3_PATH = "http://www.media-host.example/mobile/ETS_TOEIC/dictation_new/Part2";
        public static final String PART3_MP3_PATH = "http://www.media-host.example/mobile/ETS_TOEIC/dictation_new/Part3";
        public static final String PART4_MP3_PATH = "http://www.media-host.example/mobile/ETS_TOEIC/dictation_new/Part4";

        /**
         * The column names are identical to the Dictation ones, so code written against one set's
         * columns also reads the other set's tables.
         */
        public static final String COL_DICTATION_ID = "DictationID";
        public static final String COL_PART = "Part";
        public static final String COL_Q_NUM = "Q_num";
        public static final String COL_AUDIO_NAME = "Audio_name";
        public static final String COL_ANSWER = "Answer";
        public static final String COL_TITLE = "Title";
        public static final String COL_QUESTION = "Question";
        public static final String COL_EX = "Ex";
        public static final String COL_ROWID = "rowid";

    }

    /**
     * Names for the study-schedule database, which sits in its own file apart from the dictation
     * data.
     */
    public interface Schedule {
        public static final String DB_PATH = "/data/data/com.PelmeRa.ETSbook/databases/";
        public static final String DB_NAME = "book_schedule.sqlite";
        /**
         * Rows are keyed by book_num, day and type, and each row holds five separate schedule
         * columns plus a state column.
         */
        public static final String DB_TABLE = "schedule_table";
        public static final String COL_BOOK_NUM = "book_num";
        public static final String COL_DAY = "day";
        public static final String COL_TYPE = "type";
        /**
         * schedule1 to schedule5 are separate columns, so any code that loops over them must build
         * these five names in the same order.
         */
        public static final String COL_SCHEDULE1 = "schedule1";
        public static final String COL_SCHEDULE2 = "schedule2";
        public static final String COL_SCHEDULE3 = "schedule3";
        public static final String COL_SCHEDULE4 = "schedule4";
        public static final String COL_SCHEDULE5 = "schedule5";
        public static final String COL_STATE = "state";
    }

    /**
     * Mock-test names span two database files, a score file and an answer file, plus a progress
     * table and the list of audio archive addresses.
     */
    public interface MockTest {


        public static final String DB_PATH = "/data/data/com.PelmeRa.ETSbook/databases/";

        /**
         * The score lookup table lives in its own file, apart from the answer file.
         */
        public static final String SCORE_DB_NAME = "score_table.sqlite";

        public static final String SCORE_DB_TABLE = "score_table";
        public static final String SCORE_COL_BOOK_NUM = "book_num";
        /**
         * Each book_num and sub_num row stores RC and LC min and max values next to matching
         * min_score and max_score columns.
         */
        public static final String SCORE_COL_RC_MIN = "rc_min";
        public static final String SCORE_COL_RC_MAX = "rc_max";
        public static final String SCORE_COL_LC_MIN = "lc_min";
        public static final String SCORE_COL_LC_MAX = "lc_max";
        public static final String SCORE_COL_SUB_NUM = "sub_num";
        public static final String SCORE_COL_RC_MIN_SCORE = "rc_min_score";
        public static final String SCORE_COL_RC_MAX_SCORE = "rc_max_score";
        public static final String SCORE_COL_LC_MIN_SCORE = "lc_min_score";
        public static final String SCORE_COL_LC_MAX_SCORE = "lc_max_score";


        /*
         * ZIP FILE
         */
        public static final String ZIP_FILE = "temp.zip";

        /**
         * No database file name sits next to this table name, so the code that opens it decides
         * which file it belongs to.
         */
        public static final String PROGRESS_TABLE = "test_progress_info";

        public static final String PROGRESS_COL_BOOK_NUM = "book_num";
        public static final String PROGRESS_COL_TEST_NUM = "test_num";
        public static final String PROGRESS_COL_MP3_POSITION = "mp3_position";
        public static final String PROGRESS_COL_RC_STATE = "rc_state";
        public static final String PROGRESS_COL_RC_TIME = "rc_time";
        public static final String PROGRESS_COL_LC_STATE = "lc_state";

        /**
         * Per-question answers are stored in their own file, one row per test, book, part and
         * question number, with the chosen answer and a correctness flag.
         */
        public static final String ANSWER_DB_NAME = "mock_answer.sqlite";
        public static final String ANSWER_DB_TABLE = "mock_answer_table";

        public static final String ANSWER_COL_TEST_NUM = "test_num";
        public static final String ANSWER_COL_BOOK_NUM = "book_num";
        public static final String ANSWER_COL_PART = "part";
        public static final String ANSWER_COL_QUESTION_NUM = "q_num";
        public static final String ANSWER_COL_ANSWER = "answer";
        public static final String ANSWER_COL_CORRECT = "correct";

        /**
         * Entries are looked up by array position, for example index 0 is the first listening-test
         * archive and index 3 is the Vol1 archive, so inserting or removing an entry shifts every
         * later index. Some positions hold an empty string instead of an address, and the later
         * entries use a different host and scheme.
         */
        public static final String[] DOWN_PATH = {
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_Listening_Test.zip",
                "",
                "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_Vol1_TEST_FINAL.zip",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_Vol2_TEST_FINAL.zip",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_Vol3_TEST_FINAL.zip",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_Vol4_TEST_FINAL.zip",
                "",
                "",
                "",
                "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_Speaking_Final_Q.zip",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_Starter_lc_final_Q.zip",
                "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_Test_lc_Q.zip",
                "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_Vol5_TEST_FINAL.zip",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_NEW_Listening_Final_Test.zip",
                "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_NEW_LC_RC_Test.zip",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_ActualFight_Part1234.zip",
                "", "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_600PLUS_FinalTest.zip",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_750PLUS_FinalTest.zip",
                "", "", "", "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_NEW_TOEIC_REAL_LC_MOCK.zip",
                "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_TOTAL_LC_Final_Test.zip", "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_BEGIN_LC_MOCK.zip",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_SHORT_750.zip",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_TOEIC_SHORT_600.zip", "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_WORKBOOK_LC_MOCK.zip",
                "",
                "",
                "http://www.media-host.example/mobile/ets_toeic/mp3/ETS_New_TOEIC_Test_LC_MOCK.zip", "",
                "https://files.content-host.example:444/solution/ETS_TOEIC_mobile/mp3/20181031_ETS_BEGIN_LC_FINALTEST.zip",
                "",
                "https://files.content-host.example:444/solution/ETS_TOEIC_mobile/mp3/20181031_ETS_SYNTHESIS_LC_FINALTEST.zip", "",
                "https://files.content-host.example:444/solution/ETS_TOEIC_mobile/mp3/20181207_ETS_LC_1000_FINALTEST.zip",
                "", "", "", "",
                "https://files.content-host.example:444/solution/ETS_TOEIC_mobile/mp3/20191205_ETS_LC_1000_2_FINALTEST.zip",
                "https://files.content-host.example:444/solution/ETS_TOEIC_mobile/mp3/20200602_ETS_TOEIC_SHORT_550_FINALTEST.zip",
                "https://files.content-host.example:444/solution/ETS_TOEIC_mobile/mp3/20200714_ETS_TOEIC_SHORT_650_FINALTEST.zip",
                "https://files.content-host.example:444/solution/ETS_TOEIC_mobile/mp3/20200601_ETS_TOEIC_REGULAR_EXPECTED_LC_FINALTEST.zip",
                "",
                "https://files.content-host.example:444/solution/ETS_TOEIC_mobile/mp3/20200813_ETS_TOEIC_SHORT_750_FINALTEST.zip"
        };

    }
}

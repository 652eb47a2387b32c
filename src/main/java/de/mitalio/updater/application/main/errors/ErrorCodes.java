/*
 * Integer constants that identify each kind of error. An Error carries one of them, and
 * ErrorCodeBundleKey turns it into the bundle keys message.errorcode.<code>.caption and .content
 * that ErrorCodeMessageImpl looks up.
 */
package de.mitalio.updater.application.main.errors;

public final class ErrorCodes {

	/**
	 * Default code of an {@link Error} built without an explicit code.
	 */
	public static final int UNKNOWN_ERROR = 0;

	/**
	 * Private constructor, so the class serves only as a holder of constants.
	 */
	private ErrorCodes() {
	};

	/**
	 * Values must stay distinct. Two constants with the same value would share bundle texts and,
	 * when published together, collapse into one entry of the code-keyed message map.
	 */
	public static final int APPLICATION_UNKNOWN_VERSION = 1000;
	public static final int APPLICATION_UNKNOWN_BUILD = 1001;
	public static final int APPLICATION_PARSEEXCEPTION = 1002;
	public static final int APPLICATION_MISSINGLAUNCHERFILE = 1003;

	public static final int APPLICATION_MANAGERSTEP_FAILED = 1100;

	public static final int APPLICATION_CHECKVERSIONSSTEP_FAILED = 1110;

	public static final int APPLICATION_METAPROPERTIESSTEP_INVALIDVERSION = 1200;
	public static final int APPLICATION_METAPROPERTIESSTEP_NOPROPERTIES = 1201;
	public static final int APPLICATION_METAPROPERTIESSTEP_PROPERTIESFAILED = 1202;

	public static final int APPLICATION_READSETTINGSSTEP_NO_SETTINGS_FILE = 1210;
	public static final int APPLICATION_READSETTINGSSTEP_CORRUPT_SETTINGS_FILE = 1211;
	public static final int APPLICATION_READSETTINGSSTEP_DATA_INVALID = 1212;
	public static final int APPLICATION_READSETTINGSSTEP_NO_DATASOURCES = 1213;
	public static final int APPLICATION_READSETTINGSSTEP_OVERWRITE_SETTINGS_FILE = 1214;
	public static final int APPLICATION_READSETTINGSSTEP_NO_SUITECONFIGS = 1215;

	public static final int APPLICATION_READSSUITEBUNDLESSTEP_NOT_PROVIDED = 1220;
	public static final int APPLICATION_READSSUITEBUNDLESSTEP_CORRUPT = 1221;
	public static final int APPLICATION_READSSUITEBUNDLESSTEP_NO_BUNDLES = 1222;

	public static final int APPLICATION_SECONDVALIDATIONSTEP_DATASOURCEMANAGERFAILED = 1301;
	public static final int APPLICATION_SECONDVALIDATIONSTEP_SUITECONTENTFAILED = 1302;
	public static final int APPLICATION_SECONDVALIDATIONSTEP_NROFJOBSDOCSFAILED = 1303;
	public static final int APPLICATION_SECONDVALIDATIONSTEP_INVALIDUNIXPWD = 1304;

	/**
	 * Each step owns one block of codes, so the block a code falls into tells which step reported
	 * it; for example, 1401 sits in the data source initialization block.
	 */
	public static final int APPLICATION_INITIALIZEDATASOURCESSTEP_FAILED = 1400;
	public static final int APPLICATION_INITIALIZEDATASOURCESSTEP_NOT_AVAILABLE = 1401;

	/**
	 * The twelve consecutive codes 1500 to 1511 all belong to the first-level validation step.
	 */
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_DIRNOTDEFINED = 1500;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_DIRNOTEXIST = 1501;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_DIRNOTREADABLE = 1502;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_DIRNOTWRITEABLE = 1503;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_SUITEINFORMATIONNOTVALID = 1504;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_OSFAILED = 1505;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_TIMEOUTNOTDEFINED = 1506;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_JAVAPOLICYFAILED = 1507;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_JAVAINSTALLATIONFAILED = 1508;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_NOVMARGS = 1509;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_DISABLEDSBE = 1510;
	public static final int APPLICATION_FIRSTLEVELVALIDATIONSTEP_MISSINGSBE = 1511;

	public static final int APPLICATION_UPDATERPARAMETERSTEP_NOTINSUDOERSLIST = 1600;

	public static final int APPLICATION_INITIALIZEDATAPROVISIONINGSTEP_FAILED = 1700;

}

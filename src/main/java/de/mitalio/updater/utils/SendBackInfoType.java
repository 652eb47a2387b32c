/*
 * Lists the keys of the send-back information, such as timestamps, system and user details, job
 * outcome and download statistics. getKey returns each constant's literal string, whose form
 * varies between constants, e.g. "MAC-address", "OSArch" and "job.charly.serialnr".
 */
package de.mitalio.updater.utils;

public enum SendBackInfoType {

	TIMESTAMP("timestamp"),
	MACADDRESS("MAC-address"),
	APPVERSION("appVersion"),
	SUITEIDENTIFICATION("suiteIdentification"),
	SUCCESS("successStatus"),
	OSARCH("OSArch"),
	OSTYPE("OSType"),
	OSVERSION("OSVersion"),
	JAVAVERSION("JavaVersion"),
	APPDATADIR("ApplicationDataDir"),
	USERDATADIR("UserDir"),
	USERHOME("UserHome"),
	USERLOCALE("UserLocale"),
	USERNAME("UserName"),
	ERRORS("errors"),
	TIMESTAMPS_MANAGERSTEPS("timestamps4managersteps"),
	ISDEV("isDev"),
	SERIALNR("job.charly.serialnr"),
	LICENSE("job.charly.license"),
	SURGERY("job.charly.praxis"),
	CHARLYMODE("job.charly.mode"),
	CJSMODE("job.charlyjavaserver.mode"),
	CHARLYDIR("job.charly.path"),
	CJSDIR("job.charly.javaserver.path"),
	ABORTED("aborted"),
	STARTED("started"),
	DOWNLOADAVERAGE("averageDownloadBytesPerSecond"),
	TOTALDOWNLOAD("totalDownloadedBytes"),
	JOB_STATES("job.states");

	private String key;

	private SendBackInfoType(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

}

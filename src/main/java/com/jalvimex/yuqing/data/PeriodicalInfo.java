/*
 * Plain holder for one periodical: id, name, column, publisher fields and publish date. It has
 * getters and setters for each, plus getPublish_dateEX, which derives a shortened date without
 * changing the field.
 */
package com.jalvimex.yuqing.data;

public class PeriodicalInfo {
	private long id;
	private String periodical_name;
	/**
	 * Stored as a String here, while ArticleInfo keeps its column_id as a long.
	 */
	private String column_id;
	private String publish_date;
	private String publisher;
	private String alljournals;

	private String column_name;
	private String publishorg;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPeriodical_name() {
		return periodical_name;
	}

	public void setPeriodical_name(String periodical_name) {
		this.periodical_name = periodical_name;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getPublish_date() {
		return publish_date;
	}

	// publish date without the time part after the first space
	public String getPublish_dateEX() {

		// Cuts at the first space. For example, "a b c" gives "a", and a value starting with a
		// space gives "". A null value, or one with no space, is returned unchanged.
		String result = publish_date;
		if (publish_date != null && publish_date.indexOf(" ") >= 0) {
			result = publish_date.substring(0,
					publish_date.indexOf(" "));
		}

		return result;
	}

	public void setPublish_date(String publish_date) {
		this.publish_date = publish_date;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getAlljournals() {
		return alljournals;
	}

	public void setAlljournals(String alljournals) {
		this.alljournals = alljournals;
	}

	public String getColumn_name() {
		return column_name;
	}

	public void setColumn_name(String column_name) {
		this.column_name = column_name;
	}

	public String getPublishorg() {
		return publishorg;
	}

	public void setPublishorg(String publishorg) {
		this.publishorg = publishorg;
	}

}

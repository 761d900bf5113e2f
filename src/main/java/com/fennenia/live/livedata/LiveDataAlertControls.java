/*
 * Carries the details of one alert: position, direction, speed, description, creation date, camera
 * type, distance, report id, priority, whether it is live, and the device position.
 * LiveDataAsyncTaskListener.onTaskComplete receives it. Every field has a plain getter and setter
 * with no checks, so values are stored exactly as given.
 */
package com.fennenia.live.livedata;

public class LiveDataAlertControls {

	/**
	 * Held as an int, while the live-reports table stores direction as real, so values copied from
	 * the table must be converted.
	 */
	private int direction;
	private float speed;
	private String description;
	private String createdDate;
	private int cameraType;
	/**
	 * Held as text, so any formatting or unit is left to the code that sets it.
	 */
	private String distance;
	private boolean isLive;
	private int reportId;
	private double devLatitude;
	private double devLongitude;

	/**
	 * Both start at 0.0, the same default as the device coordinates, so an unset position reads as
	 * 0,0.
	 */
	private double incidentLatitude = 0.0d;
	private double incidentLongitude = 0.0d;

	/**
	 * No range is enforced.
	 */
	private int priority;

	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public int getCameraType() {
		return cameraType;
	}
	public void setCameraType(int cameraType) {
		this.cameraType = cameraType;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public boolean isLive() {
		return isLive;
	}
	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}
	public int getReportId() {
		return reportId;
	}
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public double getDevLatitude() {
		return devLatitude;
	}
	public void setDevLatitude(double devLatitude) {
		this.devLatitude = devLatitude;
	}
	public double getDevLongitude() {
		return devLongitude;
	}
	public void setDevLongitude(double devLongitude) {
		this.devLongitude = devLongitude;
	}


	public double getIncidentLatitude() {
		return incidentLatitude;
	}
	public void setIncidentLatitude(double incidentLatitude) {
		this.incidentLatitude = incidentLatitude;
	}

	public double getIncidentLongitude() {
		return incidentLongitude;
	}
	public void setIncidentLongitude(double incidentLongitude) {
		this.incidentLongitude = incidentLongitude;
	}

	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}


}

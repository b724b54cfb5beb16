/*
 * Maps the server's answer to a ticket request to the tickets list and hora_servidor, with status
 * and errors inherited from Result. Both JSON libraries use the same keys, and Jackson ignores
 * unknown ones.
 */
package tpc.mobile.inspectores.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import tpc.mobile.inspectores.model.Ticket;
import tpc.mobile.inspectores.services.core.Result;

/**
 * Tickets answered by the server with the server's time of the answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetTicketsResult extends Result implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("tickets")
	@SerializedName("tickets")
	private List<Ticket> tickets;

	/**
	 * Null when the answer has no hora_servidor. addExecutionTimeToServerTime then throws
	 * NullPointerException.
	 */
	@JsonProperty("hora_servidor")
	@SerializedName("hora_servidor")
	private Date serverTime;

	public List<Ticket> getTickets() {
		return tickets;
	}

	public void setTickets(List<Ticket> tickets) {
		this.tickets = tickets;
	}

	public Date getServerTime() {
		return serverTime;
	}

	/**
	 * Moves the server's time on by the request's duration, so it stands for the time the answer
	 * arrived.
	 */
	public void addExecutionTimeToServerTime(long millis) {
		// Example: a server time of 10:00:00.000 plus 1500 ms gives 10:00:01.500. A new Date is
		// built, so a Date already returned by getServerTime keeps the old value.
		serverTime = new Date(serverTime.getTime() + millis);
	}

}

/*
 * A JAX-RS resource at /weeksheet that serves weeksheet grid rows and form items as XML. Each
 * endpoint builds a new WeeksheetDao from the request's UriInfo and HttpHeaders and makes one or a
 * few calls on it. Any failure it catches becomes a failure object from TemplateUtility, returned
 * as a normal XML response rather than an error status. The two POST endpoints share one sequence:
 * set the posted XML on the DAO, post the container, then read back the modified rows.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.WeeksheetDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("/weeksheet")
public class WeeksheetService {
	static Log logger = LogFactory.getLog(WeeksheetService.class);
	/**
	 * These injected contexts are handed to every DAO this class builds, so the {id} path segments
	 * and query strings are never read in this class itself.
	 */
	@Context
	UriInfo uriInfo;
	@Context
	HttpHeaders header;

	@GET
	@Path("/rows")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getWeeksheetRows() {
		// Stays null only if no branch assigns it; every caught exception replaces it with a
		// failure message, so callers get a Rows body either way.
		Rows rows = null;
		try {
			rows = new WeeksheetDao(uriInfo, header).getWeeksheetRows();
		}catch (AuthenticationException e) {
			// Authentication failures are only printed, not logged, unlike the general branch
			// below.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			logger.info("Error calling getWeeksheetRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
	}

	@GET
	@Path("/form")
	@Produces(MediaType.APPLICATION_XML)
	public Items getWeeksheetForm() {
		// Form endpoints return Items, so failures use getFailedItemMessage rather than
		// getFailedMessage.
		Items items = null;
		try {
			items = new WeeksheetDao(uriInfo, header).getWeeksheetForm();
		}catch (AuthenticationException e) {
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			logger.info("Error calling getWeeksheetRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
		return items;
	}
	@GET
	@Path("/{id}/record")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getWeeksheetRecord() {
		Rows rows = null;
		try{
			// Uses the same DAO call as /rows; any use of the {id} in the path depends on what the
			// DAO does with uriInfo.
			rows = new WeeksheetDao(uriInfo,header).getWeeksheetRows();
		}catch (AuthenticationException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			logger.info("Error calling getWeeksheetRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
	}
	@GET
	@Path("/{id}/update")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getWeeksheetUpdate() {
		Rows rows = null;
		try{
			rows = new WeeksheetDao(uriInfo,header).getWeeksheetRowUpdated();
		}catch (AuthenticationException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			logger.info("Error calling getWeeksheetUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
	}
	@GET
	@Path("/filter")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getWeeksheetRowsByFilter(){
		Rows rows = null;
		try{
			rows =  new WeeksheetDao(uriInfo,header).getWeeksheetByFilter();
		}catch (AuthenticationException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			logger.info("Error calling getWeeksheetRowsByFilter()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}		
		return rows;
	}

	@GET
	@Path("/{id}/summary")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getWeeksheetSummaryRows() {
		Rows rows = null;
		try {
			rows = new WeeksheetDao(uriInfo, header).getWeeksheetSummaryRows();
		}catch (AuthenticationException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			logger.info("Error calling getWeeksheetRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
	}
	
	@POST
	@Path("/post")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postWeeksheet(@Context UriInfo info, @Context HttpHeaders headers, @FormParam("body") String xml){
		// Only AuthenticationException and DaoException are caught here. Other runtime exceptions
		// propagate to the container instead of becoming a failure message.
		Rows rows = null;
		try{
			WeeksheetDao dao = new WeeksheetDao(info, headers);
			// If the body parameter is absent, xml is null and trim throws a NullPointerException
			// that neither handler catches.
			dao.setPostXml(xml.trim());
			dao.postWeeksheetContainer();
			// Called on the same DAO instance after the post, so it reads the result of that post.
			rows = dao.getWeeksheetRowModified();
		}catch (AuthenticationException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		
		return rows;
	}
	
	@POST
	@Path("/formdata")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postFormDataWeeksheet(@Context UriInfo info, @Context HttpHeaders headers, @FormDataParam("body") String xml){
		Rows rows = null;
		try{
			WeeksheetDao dao = new WeeksheetDao(info, headers);
			dao.setPostXml(xml.trim());
			dao.postWeeksheetContainer();
			rows = dao.getWeeksheetRowModified();
		}catch (AuthenticationException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		
		return rows;
	}
}

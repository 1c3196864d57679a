/*
 * Serves week data at /week with seven GET handlers (rows, form, record, update, filter, summary,
 * delete) and two POST handlers that take an XML document. Each call creates a fresh WeekDao from
 * the injected UriInfo and HttpHeaders. These carry every input, including the {id} segment, and
 * nothing is kept on the service between calls. Caught failures return as regular XML built by
 * TemplateUtility from the exception message.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.WeekDao;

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

/**
 * Every endpoint builds a new WeekDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/week")
public class WeekService {

	static Log logger = LogFactory.getLog(WeekService.class);
	/**
	 * Injected per request. Together with header, it is the only route by which path and query
	 * values reach WeekDao in the GET handlers.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Authentication failures are caught first and answered without a log line. Every other
	 * exception is logged at info level, and its message is also returned as a failure Rows.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getWeekRows() {
    	Rows rows = null;
        try {
			rows = new WeekDao(uriInfo,header).getWeekRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getWeekRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns an Items form document. Its failure path uses getFailedItemMessage so the answer
	 * stays a form rather than a Rows.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getWeekForm(){
		Items items = null;
		try {
			items = new WeekDao(uriInfo,header).getWeekForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getWeekRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Uses getWeekRows exactly like /rows. Whether only the {id} record comes back rests on the
	 * DAO reading the path from uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getWeekRecord() {
    	Rows rows = null;
        try {
			rows = new WeekDao(uriInfo,header).getWeekRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getWeekRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * A GET, so the record id and any update values are carried in the URI alone.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getWeekUpdate() {
    	Rows rows = null;
        try {
			rows = new WeekDao(uriInfo,header).getWeekRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getWeekUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Takes no parameters; the filter text reaches the DAO only through the query string in
	 * uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getWeekRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new WeekDao(uriInfo,header).getWeekByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getWeekRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getWeekSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new WeekDao(uriInfo,header).getWeekSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getWeekRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * A refused delete still yields a normal response carrying a message Rows, so the body has to
	 * be checked.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getWeekRowDeleted() {
    	Rows rows = null;
        try {
			rows = new WeekDao(uriInfo,header).getWeekRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getWeekRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * setPostXml must run before postWeekContainer, which takes no arguments and so depends on the
	 * stored XML. getWeekRowModified then reads the outcome from that same dao. Exceptions other
	 * than AuthenticationException and DaoException, including the NullPointerException from
	 * trim() when no body field is sent, are not caught here.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postWeek(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		WeekDao dao = new WeekDao(info, headers);
			// Strips surrounding whitespace from the submitted document before it reaches the DAO.
			dao.setPostXml(body.trim());
			dao.postWeekContainer();
			rows = dao.getWeekRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Same post sequence as postWeek, with the body taken from the multipart part named body
	 * instead of a URL-encoded form field.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataWeek(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		WeekDao dao = new WeekDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postWeekContainer();
			rows = dao.getWeekRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}

/*
 * Serves the burndownchart grid over JAX-RS, with GET endpoints for rows, form, record, update,
 * filter, summary and delete, and two POST endpoints that submit an XML body. None of the GET
 * methods takes parameters, so the {id} path segment and any query values travel to
 * BurndownchartDao only inside the injected UriInfo. No state passes between requests except the
 * static logger. Caught exceptions become a Rows or Items reply built by TemplateUtility from the
 * exception message, so the client gets an XML failure body rather than an HTTP error code.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.BurndownchartDao;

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
 * Every endpoint builds a new BurndownchartDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/burndownchart")
public class BurndownchartService {

	/**
	 * Static, so one logger serves every instance; only the general-exception branches write to
	 * it, while authentication failures reach standard error through printStackTrace alone.
	 */
	static Log logger = LogFactory.getLog(BurndownchartService.class);
	/**
	 * Injected by the JAX-RS runtime for the request being served, and handed unchanged with
	 * header to each new Dao.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Returns the full row set; the AuthenticationException handler precedes the catch of
	 * Exception, so authentication failures skip the info log line but still produce a failure
	 * Rows.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBurndownchartRows() {
    	Rows rows = null;
        try {
			rows = new BurndownchartDao(uriInfo,header).getBurndownchartRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBurndownchartRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns Items rather than Rows, so the failure branches use getFailedItemMessage to keep the
	 * declared type.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getBurndownchartForm(){
		Items items = null;
		try {
			items = new BurndownchartDao(uriInfo,header).getBurndownchartForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBurndownchartRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls the same Dao method as /rows; the {id} segment is not bound to a parameter here and
	 * reaches the Dao only inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBurndownchartRecord() {
    	Rows rows = null;
        try {
			rows = new BurndownchartDao(uriInfo,header).getBurndownchartRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBurndownchartRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Runs the update through a GET request; the method passes the Dao nothing beyond uriInfo and
	 * header, so the id and any new values must be carried in the request URI or headers.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBurndownchartUpdate() {
    	Rows rows = null;
        try {
			rows = new BurndownchartDao(uriInfo,header).getBurndownchartRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBurndownchartUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Filter criteria are not read here; the Dao receives them only as part of the request URI.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBurndownchartRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new BurndownchartDao(uriInfo,header).getBurndownchartByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBurndownchartRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Summary for the row named by {id}, wrapped in the same two-tier error handling as the other
	 * GET endpoints.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBurndownchartSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new BurndownchartDao(uriInfo,header).getBurndownchartSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBurndownchartRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion is triggered by a GET to /{id}/delete, and the reply is whatever Rows the Dao
	 * reports.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBurndownchartRowDeleted() {
    	Rows rows = null;
        try {
			rows = new BurndownchartDao(uriInfo,header).getBurndownchartRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBurndownchartRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Accepts the XML as a urlencoded field named body, with UriInfo and HttpHeaders injected as
	 * method parameters instead of through the fields.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postBurndownchart(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		BurndownchartDao dao = new BurndownchartDao(info, headers);
			// Trimming drops surrounding whitespace before the Dao stores the XML. If the body
			// field is absent, body is null and trim throws a NullPointerException, which neither
			// catch below handles.
			dao.setPostXml(body.trim());
			// Runs on the same dao that was just given the XML, and before the modified row is
			// read back from that instance.
			dao.postBurndownchartContainer();
			rows = dao.getBurndownchartRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// Only DaoException is caught besides authentication errors, unlike the GET endpoints'
			// catch of Exception, so any other runtime exception leaves the method.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Same set, post and read-back sequence as postBurndownchart, but body comes from a
	 * multipart/form-data part through Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataBurndownchart(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		BurndownchartDao dao = new BurndownchartDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postBurndownchartContainer();
			rows = dao.getBurndownchartRowModified();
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

/*
 * Provides XML REST endpoints under /totaltime for listing, filtering and summarizing rows,
 * fetching a form definition and a record, and updating, deleting or posting data. Every call
 * constructs its own TotaltimeDao from the request's UriInfo and HttpHeaders and returns what one
 * DAO method gives back. Posted XML instead passes through setPostXml, postTotaltimeContainer and
 * getTotaltimeRowModified, in that order. The static logger is the only state outliving a request.
 * Caught exceptions are turned into TemplateUtility failure objects of the handler's own return
 * type, so errors come back as XML bodies rather than error statuses.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.TotaltimeDao;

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
 * Every endpoint builds a new TotaltimeDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/totaltime")
public class TotaltimeService {

	/**
	 * A single static logger for the class. Only the catch-all branches use it.
	 */
	static Log logger = LogFactory.getLog(TotaltimeService.class);
	/**
	 * Injected for the request being served. It is the only route by which path segments and query
	 * parameters reach a DAO in the GET handlers.
	 */
	@Context	UriInfo uriInfo;
	/**
	 * Injected request headers, always passed alongside uriInfo.
	 */
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTotaltimeRows() {
    	Rows rows = null;
        try {
			// Constructing the DAO inside the try puts construction errors under the same handling
			// as query errors.
			rows = new TotaltimeDao(uriInfo,header).getTotaltimeRows();
		} catch (AuthenticationException ae) {
			// The authentication branch builds the failure Rows from the exception message. It
			// writes nothing to the logger.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Catches everything else, including runtime exceptions, logs the message and still
			// returns a failure Rows.
			logger.info("Error calling getTotaltimeRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getTotaltimeForm(){
		Items items = null;
		try {
			// The form call yields Items, so failures use getFailedItemMessage to match that type.
			items = new TotaltimeDao(uriInfo,header).getTotaltimeForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTotaltimeRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTotaltimeRecord() {
    	Rows rows = null;
        try {
			// Reuses getTotaltimeRows, the same call as /rows. No id is read here; the {id}
			// segment is reachable only through uriInfo inside the DAO.
			rows = new TotaltimeDao(uriInfo,header).getTotaltimeRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTotaltimeRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTotaltimeUpdate() {
    	Rows rows = null;
        try {
			// A GET that updates: no body is read, so the DAO works only from the URI and headers.
			rows = new TotaltimeDao(uriInfo,header).getTotaltimeRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTotaltimeUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTotaltimeRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // With no method parameters, filter values can reach the DAO only via uriInfo.
			  rows = new TotaltimeDao(uriInfo,header).getTotaltimeByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTotaltimeRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getTotaltimeSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  // Summary rows for an {id}, which is carried to the DAO in uriInfo.
			  rows = new TotaltimeDao(uriInfo,header).getTotaltimeSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getTotaltimeRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getTotaltimeRowDeleted() {
    	Rows rows = null;
        try {
			// Deletes through a GET; the DAO identifies the row from uriInfo.
			rows = new TotaltimeDao(uriInfo,header).getTotaltimeRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTotaltimeRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postTotaltime(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		TotaltimeDao dao = new TotaltimeDao(info, headers);
			// If the form lacks a body field, body is null and trim() throws a
			// NullPointerException that is not caught here. Otherwise surrounding whitespace is
			// removed first.
			dao.setPostXml(body.trim());
			// Runs after the XML is set and before the modified rows are read, all on the same DAO
			// instance.
			dao.postTotaltimeContainer();
			rows = dao.getTotaltimeRowModified();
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
	 * Same three-step post as /post, but body is read from the multipart part named body.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataTotaltime(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		TotaltimeDao dao = new TotaltimeDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postTotaltimeContainer();
			rows = dao.getTotaltimeRowModified();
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

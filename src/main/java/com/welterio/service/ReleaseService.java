/*
 * Serves release data under /release through ReleaseDao. Besides the rows, form, record, update,
 * filter, summary and delete GET routes, it has a /{id}/testrun route that returns test-run rows
 * from the same DAO. Two POST routes take XML as URL-encoded or multipart form data. Each handler
 * makes a new DAO from the request's URI and headers and calls one method. Caught exceptions
 * become a TemplateUtility failure message, so the reply stays an XML Rows or Items.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.ReleaseDao;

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
 * Every endpoint builds a new ReleaseDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/release")
public class ReleaseService {

	/**
	 * Class-wide logger; entries appear only when a GET route catches a general exception.
	 */
	static Log logger = LogFactory.getLog(ReleaseService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getReleaseRows() {
    	Rows rows = null;
        try {
			// Building the DAO within the try routes any constructor exception into the same catch
			// blocks as the query.
			rows = new ReleaseDao(uriInfo,header).getReleaseRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Logged at info with the message appended straight onto the text, then returned to
			// the client as failure rows.
			logger.info("Error calling getReleaseRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getReleaseForm(){
		Items items = null;
		try {
			// This route returns Items, so failures are wrapped with getFailedItemMessage rather
			// than getFailedMessage.
			items = new ReleaseDao(uriInfo,header).getReleaseForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getReleaseRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getReleaseRecord() {
    	Rows rows = null;
        try {
			// The record route calls the same DAO method as /rows; the path id reaches the DAO
			// only through uriInfo.
			rows = new ReleaseDao(uriInfo,header).getReleaseRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getReleaseRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getReleaseUpdate() {
    	Rows rows = null;
        try {
			// This GET asks the DAO for an updated row with no request body; only the URI and
			// headers go in.
			rows = new ReleaseDao(uriInfo,header).getReleaseRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getReleaseUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getReleaseRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new ReleaseDao(uriInfo,header).getReleaseByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getReleaseRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getReleaseSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  // Same wrapper as /rows, with the summary DAO method swapped in.
			  rows = new ReleaseDao(uriInfo,header).getReleaseSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getReleaseRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getReleaseRowDeleted() {
    	Rows rows = null;
        try {
			rows = new ReleaseDao(uriInfo,header).getReleaseRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getReleaseRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Extra GET route: ReleaseDao, built from this request, supplies test-run rows, and errors are
	 * handled as on the other GET routes.
	 */
	@GET
	@Path("/{id}/testrun")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTestrunRows() {
		Rows rows = null;
		try {
			rows = new ReleaseDao(uriInfo,header).getTestrunRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getTestrunRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * POST /post reads XML from the URL-encoded body field, with URI and headers injected as
	 * method parameters instead of the fields.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postRelease(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		ReleaseDao dao = new ReleaseDao(info, headers);
			// A body field must be sent because trim() is applied directly. The XML is set before
			// postReleaseContainer, which takes no arguments.
			dao.setPostXml(body.trim());
			dao.postReleaseContainer();
			// The modified rows come from the same dao instance that received and posted the XML.
			rows = dao.getReleaseRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// Besides authentication failures, only DaoException is converted, and neither branch
			// logs.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Multipart form of /post: FormDataParam binds the body part, and the remaining steps are
	 * identical.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataRelease(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		ReleaseDao dao = new ReleaseDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postReleaseContainer();
			rows = dao.getReleaseRowModified();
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

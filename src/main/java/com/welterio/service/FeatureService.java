/*
 * Routes nine XML requests under /feature to FeatureDao. The GET routes share one shape: build a
 * DAO from the request's URI and headers, make one call, and swap any caught exception for a
 * failure payload. The form route returns Items, while every other route returns Rows. The post
 * and formdata routes differ only in how the body field is decoded; both then set the trimmed XML,
 * post it, and read back the modified rows.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.FeatureDao;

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
 * Every endpoint builds a new FeatureDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/feature")
public class FeatureService {

	static Log logger = LogFactory.getLog(FeatureService.class);
	/**
	 * This one UriInfo supplies every path and query value the DAO can see, including the {id} in
	 * the record, update, summary and delete routes.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeatureRows() {
    	Rows rows = null;
        try {
			rows = new FeatureDao(uriInfo,header).getFeatureRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Only non-authentication failures are logged, at info level, with the message
			// appended directly. The stack trace still goes to standard error.
			logger.info("Error calling getFeatureRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getFeatureForm(){
		// Items-typed, so failures are wrapped by getFailedItemMessage instead of
		// getFailedMessage.
		Items items = null;
		try {
			items = new FeatureDao(uriInfo,header).getFeatureForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeatureRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Shares getFeatureRows with /rows, so the DAO can tell the two apart only through the path in
	 * uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeatureRecord() {
    	Rows rows = null;
        try {
			rows = new FeatureDao(uriInfo,header).getFeatureRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeatureRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeatureUpdate() {
    	Rows rows = null;
        try {
			rows = new FeatureDao(uriInfo,header).getFeatureRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeatureUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Takes no parameters, so filtering input must come from uriInfo, for instance a query string
	 * on /feature/filter.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeatureRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new FeatureDao(uriInfo,header).getFeatureByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeatureRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeatureSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new FeatureDao(uriInfo,header).getFeatureSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeatureRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * No body is read; only the URI and headers reach getFeatureRowDeleted.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeatureRowDeleted() {
    	Rows rows = null;
        try {
			rows = new FeatureDao(uriInfo,header).getFeatureRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeatureRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFeature(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		FeatureDao dao = new FeatureDao(info, headers);
			// Surrounding whitespace is removed first. A missing body field makes body null, so
			// trim() throws a NullPointerException that escapes both catches.
			dao.setPostXml(body.trim());
			dao.postFeatureContainer();
			// Read from the same dao the XML was posted through, not from a newly built one.
			rows = dao.getFeatureRowModified();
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
	 * Multipart twin of postFeature. FormDataParam takes the body part as a String, and the three
	 * DAO calls and both catches that follow are the same.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataFeature(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		FeatureDao dao = new FeatureDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postFeatureContainer();
			rows = dao.getFeatureRowModified();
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

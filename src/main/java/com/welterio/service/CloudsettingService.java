/*
 * Provides the /cloudsetting endpoints, each a thin wrapper that creates a CloudsettingDao and
 * returns its XML result. GET handlers cover rows, form, record, update, filter, summary and
 * delete; POST handlers take an XML payload as urlencoded or multipart form data. The GET handlers
 * have no parameters of their own, so the Dao reads ids and query values from the injected
 * UriInfo. Only the static logger is shared across requests. Caught failures are reported inside
 * the XML reply through TemplateUtility, not through the HTTP status.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CloudsettingDao;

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
 * Every endpoint builds a new CloudsettingDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/cloudsetting")
public class CloudsettingService {

	/**
	 * Static logger used only for general exceptions. Authentication failures bypass it and are
	 * only printed as stack traces.
	 */
	static Log logger = LogFactory.getLog(CloudsettingService.class);
	/**
	 * Filled in per request by the JAX-RS runtime. It reaches the Dao unchanged, carrying the {id}
	 * path segment and the query string.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Lists the settings rows. If the Dao returns null without throwing, null is returned, because
	 * rows changes only in the catch blocks.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudsettingRows() {
    	Rows rows = null;
        try {
			rows = new CloudsettingDao(uriInfo,header).getCloudsettingRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Logged at info level, then turned into the failure Rows; the authentication branch
			// above produces the same reply without this log line.
			logger.info("Error calling getCloudsettingRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns the form layout as Items, with getFailedItemMessage supplying the Items-typed
	 * failure reply.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCloudsettingForm(){
		Items items = null;
		try {
			items = new CloudsettingDao(uriInfo,header).getCloudsettingForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudsettingRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Returns the result of getCloudsettingRows, as /rows does; the {id} segment is not bound here
	 * and reaches the Dao only through uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudsettingRecord() {
    	Rows rows = null;
        try {
			rows = new CloudsettingDao(uriInfo,header).getCloudsettingRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudsettingRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Update via GET with no body or form read; the Dao receives only uriInfo and header.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudsettingUpdate() {
    	Rows rows = null;
        try {
			rows = new CloudsettingDao(uriInfo,header).getCloudsettingRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudsettingUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Passes filtering entirely to the Dao, which gets the criteria only from the request URI.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCloudsettingRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CloudsettingDao(uriInfo,header).getCloudsettingByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCloudsettingRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Summary rows for the {id} in the path, with failures answered as a Rows.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCloudsettingSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CloudsettingDao(uriInfo,header).getCloudsettingSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCloudsettingRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletes through GET and returns the Rows reported by getCloudsettingRowDeleted.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudsettingRowDeleted() {
    	Rows rows = null;
        try {
			rows = new CloudsettingDao(uriInfo,header).getCloudsettingRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudsettingRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Consumes a urlencoded form whose body field carries the XML; UriInfo and HttpHeaders come in
	 * as parameters rather than from the fields.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCloudsetting(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		CloudsettingDao dao = new CloudsettingDao(info, headers);
			// If the form has no body field, body is null and trim throws a NullPointerException,
			// which neither catch handles. Otherwise leading and trailing whitespace is removed.
			dao.setPostXml(body.trim());
			// Depends on the XML stored by setPostXml on this same dao; the modified row is read
			// from the same instance only after this call returns.
			dao.postCloudsettingContainer();
			rows = dao.getCloudsettingRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// No general catch here, so runtime exceptions other than these two types propagate,
			// unlike in the GET handlers.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Same steps as postCloudsetting, but the body is read from a multipart/form-data part via
	 * Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataCloudsetting(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CloudsettingDao dao = new CloudsettingDao(info, headers);
			// A null body fails here with a NullPointerException before the dao is given any XML.
			dao.setPostXml(body.trim());
			dao.postCloudsettingContainer();
			rows = dao.getCloudsettingRowModified();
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

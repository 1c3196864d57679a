/*
 * Handles /cloudimage requests for a grid-style client. GET endpoints return rows, a form
 * definition, per-id records and summaries, and perform filter, update and delete; two POST
 * endpoints submit XML. Each handler delegates to a single CloudimageDao call, except the POST
 * handlers, which make three calls in order on one dao. The GET handlers declare no parameters, so
 * ids and query values reach the Dao through UriInfo. Caught exceptions are turned into XML
 * failure replies via TemplateUtility instead of error statuses.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CloudimageDao;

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
 * Every endpoint builds a new CloudimageDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/cloudimage")
public class CloudimageService {

	/**
	 * Shared static logger, used only by the branches that catch general exceptions.
	 */
	static Log logger = LogFactory.getLog(CloudimageService.class);
	/**
	 * uriInfo and header are injected per request by JAX-RS; they are the only arguments every GET
	 * endpoint gives the Dao.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * Returns every cloudimage row, or a failure Rows carrying the exception message if the Dao
	 * throws.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudimageRows() {
    	Rows rows = null;
        try {
			rows = new CloudimageDao(uriInfo,header).getCloudimageRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// The message is logged at info level before the failure reply is built; the
			// AuthenticationException branch above has no such log line.
			logger.info("Error calling getCloudimageRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Form metadata is returned as Items, so the failure branches call getFailedItemMessage to
	 * match the return type.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCloudimageForm(){
		Items items = null;
		try {
			items = new CloudimageDao(uriInfo,header).getCloudimageForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudimageRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Uses getCloudimageRows, the same call as /rows; {id} is not bound here and reaches the Dao
	 * only inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudimageRecord() {
    	Rows rows = null;
        try {
			rows = new CloudimageDao(uriInfo,header).getCloudimageRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudimageRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Triggers the Dao update from a GET request; no request body is read, so the Dao is given
	 * nothing but uriInfo and header.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudimageUpdate() {
    	Rows rows = null;
        try {
			rows = new CloudimageDao(uriInfo,header).getCloudimageRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudimageUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The filter is not parsed in this class; the criteria reach the Dao only as part of the
	 * request URI.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCloudimageRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CloudimageDao(uriInfo,header).getCloudimageByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCloudimageRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Returns summary rows for the {id} in the path, with the usual fallback to a failure Rows.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCloudimageSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CloudimageDao(uriInfo,header).getCloudimageSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCloudimageRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Delete by GET; the reply is the Rows from getCloudimageRowDeleted, or a failure Rows.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudimageRowDeleted() {
    	Rows rows = null;
        try {
			rows = new CloudimageDao(uriInfo,header).getCloudimageRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudimageRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * POST with a urlencoded form whose body field holds the XML; context is injected as
	 * parameters rather than read from the fields.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCloudimage(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		CloudimageDao dao = new CloudimageDao(info, headers);
			// trim removes leading and trailing whitespace. A request without the body field gives
			// a null body and a NullPointerException that neither catch below handles.
			dao.setPostXml(body.trim());
			// Must follow setPostXml on the same dao, and comes before getCloudimageRowModified
			// reads the result from it.
			dao.postCloudimageContainer();
			rows = dao.getCloudimageRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// Unlike the GET handlers, only DaoException is caught here, so other runtime
			// exceptions escape to the container.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Multipart twin of postCloudimage: the body part is read through Jersey's FormDataParam, then
	 * the same three dao calls run in the same order.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataCloudimage(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CloudimageDao dao = new CloudimageDao(info, headers);
			// As in the urlencoded variant, a null body fails at trim before the dao sees any XML.
			dao.setPostXml(body.trim());
			dao.postCloudimageContainer();
			rows = dao.getCloudimageRowModified();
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

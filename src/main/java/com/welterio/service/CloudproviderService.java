/*
 * Maps the /cloudprovider resource onto CloudproviderDao. GET endpoints list rows, filter, return
 * the form, read a record or summary, and update or delete by id; POST endpoints accept XML in a
 * urlencoded or multipart body. The GET endpoints take no parameters, so the Dao gets the path id
 * and query values only through the injected UriInfo. Apart from the static logger, nothing is
 * shared between calls. Exceptions that are caught become failure replies built by TemplateUtility
 * rather than HTTP errors.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.CloudproviderDao;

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
 * Every endpoint builds a new CloudproviderDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/cloudprovider")
public class CloudproviderService {

	/**
	 * Class-wide logger, written to only when a non-authentication exception is caught in a GET
	 * handler.
	 */
	static Log logger = LogFactory.getLog(CloudproviderService.class);
	@Context	UriInfo uriInfo;
	/**
	 * Together with uriInfo, this is injected for the current request and is the whole input given
	 * to the Dao.
	 */
	@Context	HttpHeaders header; 
	
	/**
	 * Full row list. Authentication errors are matched first and answered without logging; any
	 * other exception is logged at info level and then answered the same way.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudproviderRows() {
    	Rows rows = null;
        try {
			rows = new CloudproviderDao(uriInfo,header).getCloudproviderRows();
		} catch (AuthenticationException ae) {
			// The failure reply is still a Rows, so callers tell errors apart by its content, not
			// by the HTTP status.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudproviderRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Returns Items, which is why the fallback here is getFailedItemMessage rather than
	 * getFailedMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getCloudproviderForm(){
		Items items = null;
		try {
			items = new CloudproviderDao(uriInfo,header).getCloudproviderForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudproviderRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls getCloudproviderRows just like /rows; {id} is not bound to a parameter and reaches the
	 * Dao only through uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudproviderRecord() {
    	Rows rows = null;
        try {
			rows = new CloudproviderDao(uriInfo,header).getCloudproviderRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudproviderRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * A state-changing update served over GET; the Dao is given only uriInfo and header, so the id
	 * and new values come from the request URI and headers.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudproviderUpdate() {
    	Rows rows = null;
        try {
			rows = new CloudproviderDao(uriInfo,header).getCloudproviderRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudproviderUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Filter criteria are not read here; they travel to the Dao inside the request URI.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCloudproviderRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CloudproviderDao(uriInfo,header).getCloudproviderByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCloudproviderRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Summary rows for one id, using the same two-tier exception handling.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getCloudproviderSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new CloudproviderDao(uriInfo,header).getCloudproviderSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getCloudproviderRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Removes the {id} row through the Dao and returns the resulting Rows.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getCloudproviderRowDeleted() {
    	Rows rows = null;
        try {
			rows = new CloudproviderDao(uriInfo,header).getCloudproviderRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getCloudproviderRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Reads the XML from the urlencoded field body, with UriInfo and HttpHeaders passed as method
	 * parameters.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postCloudprovider(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		CloudproviderDao dao = new CloudproviderDao(info, headers);
			// A missing body field leaves body null; trim then throws a NullPointerException that
			// is not among the caught types. Otherwise surrounding whitespace is dropped before
			// the Dao stores the XML.
			dao.setPostXml(body.trim());
			// Runs between storing the XML and reading back the modified row, all on the one dao
			// instance created above.
			dao.postCloudproviderContainer();
			rows = dao.getCloudproviderRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// Only AuthenticationException and DaoException are caught in the POST handlers; any
			// other exception is not converted into a failure Rows.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Identical flow to postCloudprovider, but the body is taken from a multipart/form-data part
	 * by Jersey's FormDataParam.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataCloudprovider(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		CloudproviderDao dao = new CloudproviderDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postCloudproviderContainer();
			rows = dao.getCloudproviderRowModified();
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

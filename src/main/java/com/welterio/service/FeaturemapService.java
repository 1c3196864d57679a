/*
 * Serves feature-map data under /featuremap to a grid-and-form front end. Each GET handler makes
 * one DAO call and returns its Rows or Items unchanged. The two POST handlers follow a fixed
 * sequence on a single DAO: store the trimmed body text, post it, then read back the modified
 * rows. Apart from the static logger, nothing is kept between calls, since every handler builds
 * its own DAO. Caught failures come back as a failure object from TemplateUtility in the normal
 * XML response, so clients have to inspect the content to tell success from failure.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.FeaturemapDao;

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
 * Every endpoint builds a new FeaturemapDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/featuremap")
public class FeaturemapService {

	/**
	 * Static, so one logger is shared by every instance of this resource.
	 */
	static Log logger = LogFactory.getLog(FeaturemapService.class);
	/**
	 * JAX-RS injects this field and header for each request. They are the only things the GET
	 * handlers pass to the DAO, so path segments such as {id} and any query parameters reach it
	 * only through them.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * The AuthenticationException branch differs from the generic one only in not writing to
	 * logger. Both return a failure Rows built from the exception message, so a caller gets XML
	 * rather than an HTTP error.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturemapRows() {
    	Rows rows = null;
        try {
			rows = new FeaturemapDao(uriInfo,header).getFeaturemapRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturemapRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Same pattern as the rows handler, but the response type is Items, so failures are built with
	 * getFailedItemMessage instead of getFailedMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getFeaturemapForm(){
		Items items = null;
		try {
			items = new FeaturemapDao(uriInfo,header).getFeaturemapForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturemapRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * GET /featuremap/42/record calls the same getFeaturemapRows as /rows. The 42 is not bound to
	 * a parameter here and is visible to the DAO only inside uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturemapRecord() {
    	Rows rows = null;
        try {
			rows = new FeaturemapDao(uriInfo,header).getFeaturemapRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturemapRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Mapped to GET, yet it calls getFeaturemapRowUpdated. For GET /featuremap/7/update, the row
	 * id 7 reaches the DAO only through uriInfo.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturemapUpdate() {
    	Rows rows = null;
        try {
			rows = new FeaturemapDao(uriInfo,header).getFeaturemapRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturemapUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No filter parameters are declared, so whatever criteria the request carries in its URI reach
	 * getFeaturemapByFilter only through uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeaturemapRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new FeaturemapDao(uriInfo,header).getFeaturemapByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeaturemapRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Returns the DAO's summary rows for the {id} in the path, with the same two-branch failure
	 * handling as the other GET handlers.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeaturemapSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new FeaturemapDao(uriInfo,header).getFeaturemapSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeaturemapRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * Deletion runs over GET: GET /featuremap/3/delete calls getFeaturemapRowDeleted, and any
	 * failure comes back as a failure Rows with a normal response.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturemapRowDeleted() {
    	Rows rows = null;
        try {
			rows = new FeaturemapDao(uriInfo,header).getFeaturemapRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturemapRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Binds the form-encoded field named body. The three DAO calls must use one object in this
	 * order, because only that object has had setPostXml called before postFeaturemapContainer and
	 * getFeaturemapRowModified run.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFeaturemap(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		FeaturemapDao dao = new FeaturemapDao(info, headers);
			// trim() strips surrounding whitespace, so "  <data/>\n" becomes "<data/>". With no
			// body field, body is null and trim() throws a NullPointerException that neither catch
			// handles, so it passes to the JAX-RS runtime.
			dao.setPostXml(body.trim());
			dao.postFeaturemapContainer();
			rows = dao.getFeaturemapRowModified();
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
	 * Multipart counterpart of the form-encoded POST: Jersey's FormDataParam binds the part named
	 * body, which then goes through the same set, post, read-back sequence.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataFeaturemap(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		FeaturemapDao dao = new FeaturemapDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postFeaturemapContainer();
			rows = dao.getFeaturemapRowModified();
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

/*
 * Provides ten XML endpoints under /featuregroup backed by FeaturegroupDao, including a
 * /{id}/featuremap route served by getFeaturemapRows. GET routes create a DAO from the per-request
 * uriInfo and header fields and return its single result, falling back to a failure message built
 * from the exception text. POST routes accept the XML either URL-encoded or as multipart form
 * data. They hand it trimmed to one DAO, post it, and return the modified rows from that same DAO.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.FeaturegroupDao;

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
 * Every endpoint builds a new FeaturegroupDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/featuregroup")
public class FeaturegroupService {

	static Log logger = LogFactory.getLog(FeaturegroupService.class);
	/**
	 * Set by the JAX-RS runtime for each request. The GET handlers pass it with header to every
	 * DAO they build, and the {id} in the path routes is available only through it.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturegroupRows() {
    	Rows rows = null;
        try {
			rows = new FeaturegroupDao(uriInfo,header).getFeaturegroupRows();
		} catch (AuthenticationException ae) {
			// Handled before the general branch, so these failures print a stack trace but never
			// reach logger.info.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturegroupRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getFeaturegroupForm(){
		// Returns Items, so its failure branches build the message with getFailedItemMessage.
		Items items = null;
		try {
			items = new FeaturegroupDao(uriInfo,header).getFeaturegroupForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturegroupRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Same DAO call as /rows. {id} is not bound here and can only be read by the DAO from uriInfo.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturegroupRecord() {
    	Rows rows = null;
        try {
			rows = new FeaturegroupDao(uriInfo,header).getFeaturegroupRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturegroupRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturegroupUpdate() {
    	Rows rows = null;
        try {
			rows = new FeaturegroupDao(uriInfo,header).getFeaturegroupRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturegroupUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No declared parameters, so any filter values must be taken from uriInfo by the DAO.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeaturegroupRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new FeaturegroupDao(uriInfo,header).getFeaturegroupByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeaturegroupRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getFeaturegroupSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new FeaturegroupDao(uriInfo,header).getFeaturegroupSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getFeaturegroupRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getFeaturegroupRowDeleted() {
    	Rows rows = null;
        try {
			rows = new FeaturegroupDao(uriInfo,header).getFeaturegroupRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getFeaturegroupRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Unlike the other GET routes here, this one calls getFeaturemapRows, but it follows the same
	 * build-call-fallback shape and relies on the {id} carried in uriInfo.
	 */
	@GET
	@Path("/{id}/featuremap")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getFeaturemapRows() {
		Rows rows = null;
		try {
			rows = new FeaturegroupDao(uriInfo,header).getFeaturemapRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// As in every GET handler, the exception message is appended without a separator: a
			// message of timeout is logged as Error calling getFeaturemapRows()timeout.
			logger.info("Error calling getFeaturemapRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
	}
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFeaturegroup(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		FeaturegroupDao dao = new FeaturegroupDao(info, headers);
			// If the body field is absent, body is null and trim() throws a NullPointerException
			// that neither catch handles.
			dao.setPostXml(body.trim());
			// Takes no argument, so it can only act on the XML given to this same instance by
			// setPostXml just before.
			dao.postFeaturegroupContainer();
			rows = dao.getFeaturegroupRowModified();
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
	 * Accepts multipart/form-data. Jersey's FormDataParam binds the part named body, and the
	 * remaining flow copies postFeaturegroup.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataFeaturegroup(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		FeaturegroupDao dao = new FeaturegroupDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postFeaturegroupContainer();
			rows = dao.getFeaturegroupRowModified();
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

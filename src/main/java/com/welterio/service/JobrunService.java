/*
 * Exposes Jobrun records under /jobrun. Each request is forwarded to a JobrunDao built from that
 * request's UriInfo and HttpHeaders. GET endpoints each map one path to a single DAO call. The
 * POST endpoints hand the trimmed body XML to the DAO, post it and return the modified rows. When
 * an exception is caught, the response is a failure Rows or Items that TemplateUtility builds from
 * the exception message, so the caller still receives an XML document.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.JobrunDao;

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
 * Every endpoint builds a new JobrunDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/jobrun")
public class JobrunService {

	/**
	 * One logger is shared by all resource instances. It is written to only when a
	 * non-authentication exception is caught.
	 */
	static Log logger = LogFactory.getLog(JobrunService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * AuthenticationException is caught ahead of the general Exception branch. It yields the same
	 * failure Rows but goes only to standard error. Other exceptions are additionally logged at
	 * info level.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJobrunRows() {
    	Rows rows = null;
        try {
			rows = new JobrunDao(uriInfo,header).getJobrunRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJobrunRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Failures here must be expressed as Items to match the return type, hence
	 * getFailedItemMessage.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getJobrunForm(){
		Items items = null;
		try {
			items = new JobrunDao(uriInfo,header).getJobrunForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJobrunRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * This calls getJobrunRows exactly as /rows does. The {id} segment is never bound in this
	 * method, so only the DAO's reading of uriInfo can single out a record.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJobrunRecord() {
    	Rows rows = null;
        try {
			rows = new JobrunDao(uriInfo,header).getJobrunRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJobrunRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * This is a GET mapped to getJobrunRowUpdated. The id reaches the DAO only through uriInfo.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJobrunUpdate() {
    	Rows rows = null;
        try {
			rows = new JobrunDao(uriInfo,header).getJobrunRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJobrunUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * No filter parameters are declared, so getJobrunByFilter has to find its criteria in uriInfo
	 * or header.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getJobrunRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new JobrunDao(uriInfo,header).getJobrunByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getJobrunRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * The summary call likewise receives the {id} only as part of uriInfo.
	 */
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getJobrunSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new JobrunDao(uriInfo,header).getJobrunSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getJobrunRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getJobrunRowDeleted() {
    	Rows rows = null;
        try {
			rows = new JobrunDao(uriInfo,header).getJobrunRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getJobrunRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Only AuthenticationException and DaoException are handled. A missing body field makes body
	 * null, and the NullPointerException thrown by trim escapes this method to the JAX-RS runtime.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postJobrun(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		JobrunDao dao = new JobrunDao(info, headers);
			// Whitespace around the XML is removed before storing. The store, post and read-back
			// then happen in sequence on this one DAO.
			dao.setPostXml(body.trim());
			dao.postJobrunContainer();
			rows = dao.getJobrunRowModified();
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
	 * This is the multipart/form-data twin of postJobrun, with Jersey's FormDataParam reading the
	 * body part.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataJobrun(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		JobrunDao dao = new JobrunDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postJobrunContainer();
			rows = dao.getJobrunRowModified();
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

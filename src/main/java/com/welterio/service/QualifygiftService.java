/*
 * Maps the /qualifygift resource onto QualifygiftDao methods. Each GET route (rows, form, record,
 * update, filter, summary, delete) and each of the two POST routes is a thin wrapper. It builds
 * the DAO from the request, calls it, and returns its Rows or Items, or a TemplateUtility failure
 * message made from a caught exception's text. Control never branches on the request here; all
 * reading of ids, filters and posted XML is left to the DAO.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.QualifygiftDao;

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
 * Every endpoint builds a new QualifygiftDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/qualifygift")
public class QualifygiftService {

	/**
	 * One static logger for the class, used only in the catch-all blocks of the GET routes.
	 */
	static Log logger = LogFactory.getLog(QualifygiftService.class);
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getQualifygiftRows() {
    	Rows rows = null;
        try {
			// Constructing the DAO inside the try means any exception from the constructor is
			// caught and reported like a failure of the call.
			rows = new QualifygiftDao(uriInfo,header).getQualifygiftRows();
		} catch (AuthenticationException ae) {
			// An authentication failure produces failure rows from its message and a stack trace
			// on standard error, without a logger entry.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getQualifygiftRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getQualifygiftForm(){
		Items items = null;
		try {
			// The form route returns Items, so both of its catch blocks build the failure with
			// getFailedItemMessage instead of getFailedMessage.
			items = new QualifygiftDao(uriInfo,header).getQualifygiftForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getQualifygiftRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getQualifygiftRecord() {
    	Rows rows = null;
        try {
			// Same call as /rows; this route differs only in its path, which includes the {id}
			// segment.
			rows = new QualifygiftDao(uriInfo,header).getQualifygiftRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getQualifygiftRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getQualifygiftUpdate() {
    	Rows rows = null;
        try {
			// An update triggered by GET: the DAO receives only the URI and headers, no body.
			rows = new QualifygiftDao(uriInfo,header).getQualifygiftRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getQualifygiftUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getQualifygiftRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // Filter criteria can reach the DAO only through uriInfo or the headers.
			  rows = new QualifygiftDao(uriInfo,header).getQualifygiftByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getQualifygiftRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getQualifygiftSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new QualifygiftDao(uriInfo,header).getQualifygiftSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getQualifygiftRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getQualifygiftRowDeleted() {
    	Rows rows = null;
        try {
			rows = new QualifygiftDao(uriInfo,header).getQualifygiftRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getQualifygiftRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * POST /post takes the XML in the body field of a URL-encoded form and answers with the rows
	 * the DAO reports as modified.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postQualifygift(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		QualifygiftDao dao = new QualifygiftDao(info, headers);
			// body is trimmed without a null check, so the request must include the field. The
			// trimmed XML is set before posting because the post call takes no arguments.
			dao.setPostXml(body.trim());
			dao.postQualifygiftContainer();
			rows = dao.getQualifygiftRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			// Only authentication failures and DaoException are turned into failure rows here, and
			// nothing is logged.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Multipart version of /post: Jersey's FormDataParam binds the body part, and the set, post
	 * and read sequence is unchanged.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataQualifygift(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		QualifygiftDao dao = new QualifygiftDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postQualifygiftContainer();
			rows = dao.getQualifygiftRowModified();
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
